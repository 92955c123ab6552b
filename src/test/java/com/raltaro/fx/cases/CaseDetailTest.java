/*
 * Tests of a case's detail page and of the form a lawyer uses to take a case on.
 * CaseItemInfoActivity shows everything in one list, attention_list: the case block is its header,
 * and each lawyer's reply is a Map row. open() builds the page and waits until the case title is
 * filled in. caseText() reads the header, and replies() reads the rows through CaseListsTest.rows.
 * The take-on form is checked for its login, fee and reason checks, for server refusal, and for an
 * empty reply.
 */
package com.raltaro.fx.cases;

import static com.raltaro.fx.cases.CaseListsTest.lastStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.raltaro.fx.R;
import com.raltaro.fx.ServerTestCase;
import com.raltaro.fx.activities.caseActivities.CaseItemInfoActivity;
import com.raltaro.fx.activities.caseActivities.SubmitAttentionActivity;
import com.raltaro.fx.activities.userActivities.LoginActivity;
import com.raltaro.fx.handlers.basicDataHandlers.AttentionHandler;
import com.raltaro.fx.utils.Result;

/**
 * Reading a case with its replies, and a lawyer taking it on.
 */
public class CaseDetailTest extends ServerTestCase {

	@Test
	public void lawyerReadsCaseWithItsRepliesTakesItOnAndHisReplyShows() {
		// Basic data is loaded on a bare Activity before logging in and opening anything.
		loadBasicData(Robolectric.buildActivity(Activity.class).setup().get());
		loginAs("lawyer02");
		ActivityController<CaseItemInfoActivity> controller = open("12");
		CaseItemInfoActivity info = controller.get();
		assertEquals("案件委托详情", text(info, R.id.title));
		assertEquals("张先生", caseText(info, R.id.user_name));
		assertEquals("广东省深圳市南山区", caseText(info, R.id.city));
		assertEquals("2024-5-20", caseText(info, R.id.case_time));
		assertEquals("5万-10万元", caseText(info, R.id.amount));
		assertEquals("一个月", caseText(info, R.id.effective_time));
		assertEquals("2", caseText(info, R.id.contact_times));
		assertEquals("zhangsan@mail.example", caseText(info, R.id.email));
		// Case 12 starts with a single reply.
		assertEquals(1, replies(info).size());
		assertEquals("张伟", replies(info).get(0).get("lawyer_name"));
		assertEquals("8000元", replies(info).get(0).get("fee"));

		info.findViewById(R.id.attention_layout).performClick();
		Intent intent = lastStarted();
		// The entry passes caseId as an int extra, whereas the detail page is opened with a String
		// extra.
		assertEquals(12, intent.getIntExtra("caseId", 0));
		SubmitAttentionActivity take = Robolectric.buildActivity(SubmitAttentionActivity.class, intent).setup().get();
		assertEquals("接洽案例", text(take, R.id.title));
		((EditText) take.findViewById(R.id.fee)).setText("6000元");
		((EditText) take.findViewById(R.id.intro)).setText("代理过多起合伙清算案件");
		take.findViewById(R.id.submit_btn).performClick();
		// The form finishes only on success, so the toast is checked after the wait.
		idleUntil(take::isFinishing);
		assertEquals("接洽成功", ShadowToast.getTextOfLatestToast());

		// Resuming the page reloads it. lawyer02's reply now comes first, and his entry is hidden
		// because he has replied.
		controller.pause().resume();
		idleUntil(() -> replies(info).size() == 2);
		assertEquals("李娜", replies(info).get(0).get("lawyer_name"));
		assertEquals("6000元", replies(info).get(0).get("fee"));
		assertEquals(View.GONE, info.findViewById(R.id.attention_layout).getVisibility());
	}

	@Test
	public void takeOnEntryOnlyForLawyersWhoHaveNotRepliedWhileUnderTheLimit() {
		loadBasicData(Robolectric.buildActivity(Activity.class).setup().get());
		// The entry is hidden for a guest, for a member, for lawyer01, and for lawyer02 on case
		// 11.
		assertEquals(View.GONE, entryVisibility("12"));
		loginAs("zhangsan");
		assertEquals(View.GONE, entryVisibility("12"));
		loginAs("lawyer01");
		assertEquals(View.GONE, entryVisibility("12"));
		loginAs("lawyer02");
		assertEquals(View.GONE, entryVisibility("11"));
		// Case 10 has no contact limit ("不限") and already 2 replies, yet it still offers the
		// entry. Case 12, with a limit of 2 and 1 reply, offered it in the first test.
		CaseItemInfoActivity unlimited = open("10").get();
		assertEquals("不限", caseText(unlimited, R.id.contact_times));
		assertEquals(2, replies(unlimited).size());
		assertEquals(View.VISIBLE, unlimited.findViewById(R.id.attention_layout).getVisibility());
	}

	@Test
	public void unknownCaseSaysLoadFailed() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaseItemInfoActivity.class);
		// Case "99" is not in the store, so the page only toasts that loading failed.
		Robolectric.buildActivity(CaseItemInfoActivity.class, intent.putExtra("caseId", "99")).setup();
		idleUntil(() -> "载入失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void takeOnChecksLoginFeeAndReasonInOrderAndShowsServerRefusalOrEmptyReply() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitAttentionActivity.class);
		intent.putExtra("caseId", 12);
		SubmitAttentionActivity guest = Robolectric.buildActivity(SubmitAttentionActivity.class, intent).setup().get();
		// A guest opening the form is sent to the login page.
		assertEquals(LoginActivity.class.getName(), lastStarted().getComponent().getClassName());
		guest.findViewById(R.id.submit_btn).performClick();
		assertEquals("登录后方可发布委托，请先登录", ShadowToast.getTextOfLatestToast());

		loginAs("lawyer01");
		SubmitAttentionActivity take = Robolectric.buildActivity(SubmitAttentionActivity.class, intent).setup().get();
		// The checks run in order. The fee is asked for first, then the reason, and only then does
		// the request go out.
		take.findViewById(R.id.submit_btn).performClick();
		assertEquals("请填写参考费用", ShadowToast.getTextOfLatestToast());
		((EditText) take.findViewById(R.id.fee)).setText("面议");
		take.findViewById(R.id.submit_btn).performClick();
		assertEquals("请填写接洽理由", ShadowToast.getTextOfLatestToast());
		((EditText) take.findViewById(R.id.intro)).setText("再次接洽");
		take.findViewById(R.id.submit_btn).performClick();
		idleUntil(() -> "接洽失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(take.isFinishing());
		assertEquals(View.GONE, take.findViewById(R.id.progressLayout).getVisibility());
		// The server refused lawyer01: case 12 still has its one attention, and the new reason was
		// not stored.
		assertEquals(1, server.store().findAll("attentions", "caseId", 12).size());
		assertNull(server.store().find("attentions", "intro", "再次接洽"));

		// Clears the earlier, identical toast so the assertion below can only pass on the
		// handler's own toast.
		ShadowToast.reset();
		Result empty = new Result();
		empty.setData("[]");
		// A success whose data is an empty JSON array is still reported as a failed take-on.
		new AttentionHandler(take, 0).success(empty);
		assertEquals("接洽失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lawyerWhoLogsInAfterOpeningTheFormTakesTheCaseOnAsHimself() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitAttentionActivity.class);
		ActivityController<SubmitAttentionActivity> controller = Robolectric
				.buildActivity(SubmitAttentionActivity.class, intent.putExtra("caseId", 12)).setup();
		// The form is opened as a guest and paused. lawyer02 then logs in, and the resumed form
		// submits as him.
		controller.pause();
		loginAs("lawyer02");
		SubmitAttentionActivity take = controller.resume().get();
		((EditText) take.findViewById(R.id.fee)).setText("6000元");
		((EditText) take.findViewById(R.id.intro)).setText("代理过多起合伙清算案件");
		take.findViewById(R.id.submit_btn).performClick();
		// The wait ends on either outcome's toast, so a failure is reported by the assertion
		// instead of waiting forever. String.valueOf covers the time before any toast exists.
		idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("接洽"));
		assertEquals("接洽成功", ShadowToast.getTextOfLatestToast());
		// The stored attention's lawyerId is 2, the account that logged in after the form was
		// opened.
		assertEquals(2, server.store().find("attentions", "intro", "代理过多起合伙清算案件").getIntValue("lawyerId"));
	}

	/** Opens a case as a list row does and waits for it to load. */
	private ActivityController<CaseItemInfoActivity> open(String caseId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaseItemInfoActivity.class);
		ActivityController<CaseItemInfoActivity> controller = Robolectric
				.buildActivity(CaseItemInfoActivity.class, intent.putExtra("caseId", caseId)).setup();
		// The case title is empty until the load has been handled.
		idleUntil(() -> caseText(controller.get(), R.id.case_title).length() > 0);
		return controller;
	}

	private int entryVisibility(String caseId) {
		return open(caseId).get().findViewById(R.id.attention_layout).getVisibility();
	}

	/** A text of the case block, the list's header. */
	private static String caseText(CaseItemInfoActivity info, int id) {
		ListView list = (ListView) info.findViewById(R.id.attention_list);
		// Position 0 is the header. It is drawn fresh, with no recycled view, and read from there.
		View header = list.getAdapter().getView(0, null, list);
		return ((TextView) header.findViewById(id)).getText().toString();
	}

	private static List<Map<String, Object>> replies(CaseItemInfoActivity info) {
		return CaseListsTest.rows((ListView) info.findViewById(R.id.attention_list));
	}
}
