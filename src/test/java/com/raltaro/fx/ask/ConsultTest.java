/*
 * Covers the "my consultations" list and one consultation's page. myConsults() and consult() open
 * a page and keep its list in a field that count() and the asserts read, so each call replaces the
 * list read before. A member sees their own consultations. A lawyer sees those still unanswered,
 * or those answered when consult_type is 1. A lawyer can reply once from the consultation page
 * through AnswerActivity.
 */
package com.raltaro.fx.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.askActivities.AnswerActivity;
import com.raltaro.fx.activities.consultAcitivies.ConsultInfoActivity;
import com.raltaro.fx.activities.consultAcitivies.MyConsultActivity;
import com.raltaro.fx.activities.userActivities.LoginActivity;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;
import com.raltaro.fx.views.listViews.ConsultListView;

/** E2 and E3: my consultations, one consultation and the lawyer's single reply. */
public class ConsultTest extends AskTestCase {

	/**
	 * Set by myConsults(); it always points to the last list opened.
	 */
	private ConsultListView consults;
	/**
	 * Set by consult(); the answers of the consultation page last opened.
	 */
	private ListView answers;

	private MyConsultActivity myConsults(int consultType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyConsultActivity.class);
		// A negative type leaves the extra out, so the page uses its default list.
		if (consultType >= 0) {
			intent.putExtra("consult_type", consultType);
		}
		MyConsultActivity page = Robolectric.buildActivity(MyConsultActivity.class, intent).setup().get();
		consults = (ConsultListView) page.findViewById(R.id.ask_list_view);
		return page;
	}

	private int count() {
		return rows(consults.listView);
	}

	private static Intent info(String id) {
		return new Intent(RuntimeEnvironment.getApplication(), ConsultInfoActivity.class)
				.putExtra("consultId", id).putExtra("userName", "zhangsan");
	}

	private ActivityController<ConsultInfoActivity> consult(String id, String count) {
		ActivityController<ConsultInfoActivity> controller = Robolectric.buildActivity(ConsultInfoActivity.class, info(id)).setup();
		answers = (ListView) controller.get().findViewById(R.id.answer_list);
		// The header's count shows the number of answers. Waiting for the expected value means the
		// consultation has loaded.
		idleUntil(() -> count.equals(headerText(answers, R.id.count)));
		return controller;
	}

	@Test
	public void membersConsultationsWithMore() {
		shenzhen();
		loginAs("zhangsan");
		MyConsultActivity page = myConsults(-1);
		// The first page holds 10 rows. "More" adds 2 to make 12, and a further "more" gets the
		// no-more toast and hides the footer.
		idleUntil(() -> count() == 10);
		assertEquals("我的一对一咨询", text(page, R.id.title));
		assertEquals("拖欠工资追讨", rowText(consults.listView, 0, R.id.consult_title));
		consults.footerLayout.performClick();
		idleUntil(() -> count() == 12);
		assertEquals("合同纠纷咨询", rowText(consults.listView, 11, R.id.consult_title));
		expectToast("没有更多的一对一咨询问题", () -> consults.footerLayout.performClick());
		assertEquals(View.GONE, consults.footerLayout.getVisibility());

		clearStarted();
		// Tapping the first row opens consultation 12 with the current user's name. Tapping its
		// avatar opens member "1", so the row's picture links to the asking member.
		row(consults.listView, 0).findViewById(R.id.ask_item).performClick();
		Intent info = started();
		assertEquals(ConsultInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("12", info.getStringExtra("consultId"));
		assertEquals("zhangsan", info.getStringExtra("userName"));
		row(consults.listView, 0).findViewById(R.id.user_img).performClick();
		assertEquals("1", started().getStringExtra("memberId"));
	}

	@Test
	public void lawyersUnansweredAndAnsweredConsultations() {
		shenzhen();
		loginAs("lawyer01");
		MyConsultActivity page = myConsults(-1);
		idleUntil(() -> count() == 10);
		assertEquals("我未解答的一对一咨询", text(page, R.id.title));
		assertEquals("商铺租金上涨", rowText(consults.listView, 0, R.id.consult_title));
		consults.footerLayout.performClick();
		idleUntil(() -> count() == 11);
		// The "more" request must carry lawyerId 1 and a dateTime; only 11 unanswered
		// consultations exist, so it adds 1 row.
		assertTrue(server.requests().toString().contains("getconsutNoanswerBylawyerId&lawyerId=1&dateTime=2024-05-05T10:00:00"));

		page = myConsults(1);
		idleUntil(() -> count() == 2);
		assertEquals("我解答过的一对一咨询", text(page, R.id.title));
		assertEquals("房屋买卖定金问题", rowText(consults.listView, 0, R.id.consult_title));
		expectToast("没有更多的一对一咨询问题", () -> consults.footerLayout.performClick());
	}

	@Test
	public void loggedOutGoesToLoginAndNoConsultationsOffersRetry() {
		shenzhen();
		clearStarted();
		// Opening the page while logged out shows "log in first" and starts LoginActivity.
		expectToast("请先登录", () -> myConsults(-1));
		assertStarted(LoginActivity.class);

		loginAs("lawyer02");
		MyConsultActivity page = myConsults(0);
		// lawyer02 has no consultations of type 0, so the page shows its retry row instead of a
		// list.
		idleUntil(() -> consults.retryLayout.getVisibility() == View.VISIBLE);
		expectToast("没有一对一咨询问题", () -> consults.retryTv.performClick());
		expectToast("正在刷新", () -> click(page, R.id.refreshBtn));
	}

	@Test
	public void lawyerRepliesOnce() {
		shenzhen();
		loginAs("lawyer01");
		ActivityController<ConsultInfoActivity> info = consult("3", "0");
		ConsultInfoActivity page = info.get();
		assertEquals("劳动仲裁流程", headerText(answers, R.id.ask_title));
		assertEquals("zhangsan", headerText(answers, R.id.user_name));
		// A lawyer on an unanswered consultation gets the reply bar.
		assertEquals(View.VISIBLE, page.findViewById(R.id.reply_layout).getVisibility());
		clearStarted();
		click(page, R.id.reply_btn);
		Intent intent = started();
		assertEquals("3", intent.getStringExtra("askId"));
		// The reply bar starts AnswerActivity with askId "3" and type 2. The test then opens that
		// activity itself from the same intent.
		assertEquals(2, intent.getIntExtra("type", 0));
		AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
		type(answer, R.id.intro, "请保留劳动合同和工资条。");
		expectToast("回复成功", () -> click(answer, R.id.submit_btn));
		assertEquals("请保留劳动合同和工资条。", server.store().find("consults", "consultingId", 3).getString("anIntro"));

		// Pausing and resuming makes the page reload. The count becomes 1, the reply bar hides and
		// the reply shows as the first answer.
		info.pause().resume();
		idleUntil(() -> "1".equals(headerText(answers, R.id.count)));
		assertEquals(View.GONE, page.findViewById(R.id.reply_layout).getVisibility());
		assertEquals("请保留劳动合同和工资条。", rowText(answers, 0, R.id.intro));

		// A second reply to the same consultation must fail, so each consultation allows one
		// reply.
		AnswerActivity again = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
		type(again, R.id.intro, "补充");
		expectToast("回复失败，请稍后再试", () -> click(again, R.id.submit_btn));
	}

	@Test
	public void memberSeesTheLawyerAsTheAnswerer() {
		shenzhen();
		loginAs("zhangsan");
		ConsultInfoActivity page = consult("1", "1").get();
		// The asking member never gets the reply bar.
		assertEquals(View.GONE, page.findViewById(R.id.reply_layout).getVisibility());
		// The answer row shows the lawyer's name and member id 101, and the avatar opens
		// UserInfoActivity for that member.
		assertEquals("张伟", rowText(answers, 0, R.id.user_name));
		assertEquals("101", rowText(answers, 0, R.id.member_id));
		clearStarted();
		row(answers, 0).findViewById(R.id.user_img).performClick();
		Intent lawyer = started();
		assertEquals(UserInfoActivity.class.getName(), lawyer.getComponent().getClassName());
		assertEquals("101", lawyer.getStringExtra("memberId"));

		// Consultation 999 does not exist, so the page shows "load failed".
		expectToast("载入失败", () -> Robolectric.buildActivity(ConsultInfoActivity.class, info("999")).setup());
	}
}
