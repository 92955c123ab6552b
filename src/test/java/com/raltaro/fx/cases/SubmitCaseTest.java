/*
 * Drives the case-submission page with Robolectric against the server object inherited from
 * ServerTestCase. The page is reached the way a user reaches it: basic data loaded, a city chosen,
 * an optional login, then the workspace's entrust-case tab and its submit_case button. One test
 * fills every field and follows the accepted case into the all-cases list and the server's store.
 * Another fills the form one field at a time to show the checks run in form order before any
 * request, then covers a server refusal and an empty reply. The last covers the guest and lawyer
 * dialogs.
 */
package com.raltaro.fx.cases;

import static com.raltaro.fx.cases.CaseListsTest.lastStarted;
import static com.raltaro.fx.cases.CaseListsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.raltaro.fx.R;
import com.raltaro.fx.ServerTestCase;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.activities.caseActivities.CaseAllActivity;
import com.raltaro.fx.activities.caseActivities.SubmitCaseActivity;
import com.raltaro.fx.activities.userActivities.LoginActivity;
import com.raltaro.fx.handlers.caseHandlers.AddCaseHandler;
import com.raltaro.fx.utils.Result;

/**
 * Submitting a case from the case tab: the member's form, its checks, and the guest's and lawyer's dialogs.
 */
public class SubmitCaseTest extends ServerTestCase {

	@Test
	public void memberSubmitsCaseWhichHeadsAllCasesWithItsEmail() {
		SubmitCaseActivity submit = openSubmitPage("zhangsan");
		// With a member logged in, the overlay is hidden and the name and email fields come
		// prefilled from the account.
		assertEquals(View.GONE, submit.findViewById(R.id.progressLayout).getVisibility());
		assertEquals("zhangsan", text(submit, R.id.name));
		assertEquals("zhangsan@mail.example", text(submit, R.id.email));
		// DatePicker months are zero-based, so month index 2 comes back as month 3 in the field's
		// text. idleUntil allows for the text being set after the dialog's button handler has run.
		submit.findViewById(R.id.case_time).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2024, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "2024-3-5".equals(text(submit, R.id.case_time)));
		// Region is chosen by label in order: province, then city, then district.
		select(submit, R.id.province, "广东省");
		select(submit, R.id.city, "深圳市");
		select(submit, R.id.town, "南山区");
		((Spinner) submit.findViewById(R.id.amount)).setSelection(2);
		((Spinner) submit.findViewById(R.id.effective_time)).setSelection(1);
		((Spinner) submit.findViewById(R.id.contact_number)).setSelection(3);
		((EditText) submit.findViewById(R.id.title)).setText("物业合同纠纷");
		((EditText) submit.findViewById(R.id.intro)).setText("物业公司长期不履行维修义务。");
		((EditText) submit.findViewById(R.id.phone)).setText("13900000009");
		// Spinner positions carry through to the store: effective_time position 1 becomes
		// effectiveTime 1 and contact_number position 3 becomes pickNumber 3. The amount spinner's
		// position 2 appears in the list as its range label.
		submit.findViewById(R.id.submit_btn).performClick();

		// A successful submit makes the all-cases page the group's current activity and clears the
		// form, so title and case_time read empty afterwards.
		idleUntil(() -> groupActivity() instanceof CaseAllActivity);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(submit, R.id.title));
		assertEquals("", text(submit, R.id.case_time));
		CaseAllActivity all = (CaseAllActivity) groupActivity();
		// The new case heads the first page of ten, with province, city and district joined
		// without separators in the city column.
		idleUntil(() -> rows(all.caseListView).size() == 10);
		assertEquals("物业合同纠纷", rows(all.caseListView).get(0).get("title"));
		assertEquals("广东省深圳市南山区", rows(all.caseListView).get(0).get("city"));
		assertEquals("5万-10万元", rows(all.caseListView).get(0).get("amount"));
		// The stored row shows what was sent: the account's email and memberId 1 for the logged-in
		// member.
		JSONObject stored = server.store().find("cases", "title", "物业合同纠纷");
		assertEquals("zhangsan@mail.example", stored.getString("email"));
		assertEquals("2024-3-5", stored.getString("caseTime"));
		assertEquals(676, stored.getIntValue("cityId"));
		assertEquals(1, stored.getIntValue("memberId"));
		assertEquals(1, stored.getIntValue("effectiveTime"));
		assertEquals(3, stored.getIntValue("pickNumber"));
	}

	@Test
	public void checksComeInFormOrderThenAServerRefusalOrEmptyReplyShowsItsReason() {
		// The prefilled name and email are emptied first so their checks can be reached. Each
		// click then toasts only the first missing field, so filling one field at a time proves
		// the order.
		SubmitCaseActivity submit = openSubmitPage("zhangsan");
		((EditText) submit.findViewById(R.id.name)).setText("");
		((EditText) submit.findViewById(R.id.email)).setText("");
		assertSubmitSays(submit, "请填写涉案时间");
		((TextView) submit.findViewById(R.id.case_time)).setText("2024-3-5");
		// A province alone is enough to pass the region check.
		assertSubmitSays(submit, "请选择地区");
		select(submit, R.id.province, "广东省");
		assertSubmitSays(submit, "请填写案件标题");
		((EditText) submit.findViewById(R.id.title)).setText("物业合同纠纷");
		assertSubmitSays(submit, "请填写案情概况");
		((EditText) submit.findViewById(R.id.intro)).setText("物业公司不履行维修义务。");
		assertSubmitSays(submit, "请填写您的称谓");
		((EditText) submit.findViewById(R.id.name)).setText("张先生");
		assertSubmitSays(submit, "请填写您的电话");
		((EditText) submit.findViewById(R.id.phone)).setText("13900000009");
		assertSubmitSays(submit, "请填写您的邮箱");
		// No AddCases request has gone out, so every check ran before anything was sent.
		assertFalse(server.requests().toString().contains("AddCases"));

		// Deleting member 1 from the store makes the server refuse the next submit. The page must
		// show the server's reason, hide the overlay again, and stay on screen with the form still
		// filled.
		server.store().list("members").remove(server.store().find("members", "memberID", 1));
		((EditText) submit.findViewById(R.id.email)).setText("zs@mail.example");
		submit.findViewById(R.id.submit_btn).performClick();
		idleUntil(() -> "会员不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, submit.findViewById(R.id.progressLayout).getVisibility());
		assertEquals("物业合同纠纷", text(submit, R.id.title));
		assertTrue(groupActivity() instanceof SubmitCaseActivity);

		// A reply whose data is an empty JSON array is fed straight to the handler, which reports
		// it as a failed submit.
		Result empty = new Result();
		empty.setData("[]");
		new AddCaseHandler(submit, 0).success(empty);
		assertEquals("发布失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guestIsAskedToLogInAndLawyerIsToldLawyersCannotSubmit() {
		// A guest gets the login dialog on opening, and the overlay stays up over the form.
		SubmitCaseActivity submit = openSubmitPage(null);
		// the overlay keeps a guest off the form
		assertEquals(View.VISIBLE, submit.findViewById(R.id.progressLayout).getVisibility());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您尚未登录，请登录后发布案件委托。", shadowOf(dialog).getMessage().toString());
		assertEquals("注册", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		// The negative button leads to the login page; the neutral one is labelled as the register
		// choice.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> !dialog.isShowing());
		assertEquals(LoginActivity.class.getName(), lastStarted().getComponent().getClassName());
		// Clicking submit as a guest raises a new dialog rather than showing the old one again.
		submit.findViewById(R.id.submit_btn).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
		assertEquals("您尚未登录，请登录后发布案件委托。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// After logging in as a lawyer and re-entering through the all-cases page, the refusal
		// dialog appears instead. Submit still sends nothing.
		loginAs("lawyer01");
		submit.findViewById(R.id.all_cases).performClick();
		groupActivity().findViewById(R.id.submit_case).performClick();
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("律师用户不能发布案件委托。", shadowOf(refusal).getMessage().toString());
		assertEquals("确认", refusal.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		groupActivity().findViewById(R.id.submit_btn).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != refusal);
		assertFalse(server.requests().toString().contains("AddCases"));
	}

	/** The submit page reached from tab 3's toolbar, as the given account (null: a guest). */
	private SubmitCaseActivity openSubmitPage(String account) {
		// A plain activity serves as the context for loading basic data and choosing city 674
		// before the workspace starts.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		loadBasicData(activity);
		chooseCity(activity, 674);
		if (account != null) {
			loginAs(account);
		}
		startWorkspace();
		WorkspaceActivity.bottomBar.getEntrustCaseItem().performClick();
		groupActivity().findViewById(R.id.submit_case).performClick();
		// The submit page lives inside the workspace's group, so it is read back as the group's
		// current activity.
		return (SubmitCaseActivity) groupActivity();
	}

	private static void assertSubmitSays(SubmitCaseActivity submit, String message) {
		// The toast is read at once without idling, so this helper only suits checks that fail
		// before any request.
		submit.findViewById(R.id.submit_btn).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}
}
