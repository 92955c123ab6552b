/*
 * Lists cases that match a search keyword in one city, both read from the launching intent's
 * extras. The base list activity calls the loadCases, refreshCases and loadMoreCases overrides. A
 * refresh asks for the newest page with an empty case id, and load-more passes the id of the last
 * loaded case. Each request runs in a Connection on a new thread, with a CaseListHandler built for
 * that request type.
 */
package com.raltaro.fx.activities.caseActivities;

import android.os.Bundle;

import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.handlers.caseHandlers.CaseListHandler;
import com.raltaro.fx.utils.Utils;

public class CaseSearchResultActivity extends CaseListActivity {

    private String cityId;
    private String keyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are stored before super.onCreate, so they are already set if the base class's
        // own onCreate calls back into the loading overrides.
        cityId = getIntent().getStringExtra("cityId");
        keyword = getIntent().getStringExtra("keyword");
        super.onCreate(savedInstanceState);
    }

    @Override
    void setPageTitle() {
        tvPageTitle.setText("案件委托");
    }

    @Override
    void loadCases() {
        refreshCases();
    }

    @Override
    void refreshCases() {
        loadCases(CaseListHandler.CASE_LIST_NEWER, "");
        caseListView.showProgressLayout();
    }

    @Override
    void loadMoreCases() {
        loadCases(CaseListHandler.CASE_LIST_OLDER, caseListView.getLastCaseId());
        caseListView.showLoadingLayoutInFooter();
    }


    /**
     * @param type   2: Refresh cases 3: Load more cases
     * @param caseId id of the last case already loaded; empty to load from the start.
     */
    private void loadCases(int type, String caseId) {
        InterfaceUrl url = InterfaceUtil.GET_CASE_LIST_BY_WHERE;

        Msg msg = new Msg();
        msg.setMethod(url.getMethod());
        // The keyword goes through Utils.encode, but cityId is appended as is, so a missing extra
        // becomes the text "null" in the URL.
        msg.setUrl(url.getUrl() + "&title=" + Utils.encode(keyword) + "&cityId=" + cityId + "&caseId=" + (Utils.isBlank(caseId) ? "" : caseId));

        CaseListHandler handler = new CaseListHandler(this, type);

        new Thread(new Connection(msg, handler)).start();
    }

}
