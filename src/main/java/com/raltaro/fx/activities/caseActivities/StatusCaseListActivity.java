package com.raltaro.fx.activities.caseActivities;

import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.handlers.caseHandlers.CaseListHandler;
import com.raltaro.fx.utils.Utils;

/**
 * Show the case list that the lawyer has not been associated with.
 *
 */
public class StatusCaseListActivity extends CaseListActivity {

    @Override
    void setPageTitle() {
        tvPageTitle.setText("我未接洽的委托");
    }

    @Override
    void loadCases() {
        refreshCases();
    }

    @Override
    void refreshCases() {
        caseListView.showProgressLayout();
        loadCases(CaseListHandler.CASE_LIST_NEWER, "");
    }

    @Override
    void loadMoreCases() {
        caseListView.showLoadingLayoutInFooter();
        loadCases(CaseListHandler.CASE_LIST_OLDER, caseListView.getLastCaseId());
    }

    /**
     * @param type   2: Refresh cases 3: Load more cases
     * @param caseId id of the last case already loaded; empty to load from the start.
     */
    private void loadCases(int type, String caseId) {
        Member currentUser = FxApp.getInstance().getCurrentUser();
        // With no logged-in user, no request is sent and the login page opens instead. The
        // progress layout shown by the caller is left as it is.
        if (currentUser == null) {
            Utils.gotoLoginPage(this);
        } else {
            // The lawyer id is read without an isLawyer check here, unlike in
            // SubmitAttentionActivity.
            String lawyerId = "" + currentUser.getLawyerId();
            InterfaceUrl url = InterfaceUtil.GET_CASE_LIST_BY_STATUS;

            Msg msg = new Msg();
            msg.setMethod(url.getMethod());
            // An empty caseId asks for the first page. isBlank keeps a null from being sent as
            // "null".
            msg.setUrl(url.getUrl() + "&lawyerId=" + lawyerId + "&caseId=" + (Utils.isBlank(caseId) ? "" : caseId));

            CaseListHandler handler = new CaseListHandler(this, type);

            new Thread(new Connection(msg, handler)).start();
        }
    }

}
