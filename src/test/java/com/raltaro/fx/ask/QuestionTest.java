/*
 * Robolectric tests of a question's detail page (SquareItemInfActivity) and the answer form
 * (AnswerActivity), run against the stub server reached through AskTestCase. question() builds the
 * detail page and stores its list in the answers field, so the header and row helpers used after
 * it read that page. Clicks are checked through the intents they start and the toasts they show.
 * The last test covers what a guest sees and how the answer form reports a refusal or an empty
 * reply.
 */
package com.raltaro.fx.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.alibaba.fastjson.JSONObject;
import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.activities.askActivities.AnswerActivity;
import com.raltaro.fx.activities.askActivities.SquareActivity;
import com.raltaro.fx.activities.askActivities.SquareItemInfActivity;
import com.raltaro.fx.activities.userActivities.LoginActivity;
import com.raltaro.fx.activities.userActivities.RegActivity;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;
import com.raltaro.fx.handlers.askHandlers.AnswerHandler;
import com.raltaro.fx.utils.Result;
import com.raltaro.fx.views.listViews.AskListView;

/** D3: a question with its answers, and a certified lawyer's answer. */
public class QuestionTest extends AskTestCase {

	/**
	 * The detail page's answer list. Every question() call replaces it, so header and row reads
	 * always refer to the most recently built page.
	 */
	private ListView answers;

	/**
	 * Builds the page from the intent and then waits, because the list holds its rows only some
	 * time after setup returns. The wait ends when the header's count text equals the expected
	 * string. For question 2 that string is "2".
	 */
	private ActivityController<SquareItemInfActivity> question(Intent intent, String count) {
		ActivityController<SquareItemInfActivity> controller = Robolectric.buildActivity(SquareItemInfActivity.class, intent).setup();
		answers = (ListView) controller.get().findViewById(R.id.answer_list);
		idleUntil(() -> count.equals(headerText(answers, R.id.count)));
		return controller;
	}

	/**
	 * The id goes in as a String extra, the same type the square's row click sends (compare askId
	 * "6" in the second test).
	 */
	private Intent askId(String id) {
		return new Intent(RuntimeEnvironment.getApplication(), SquareItemInfActivity.class).putExtra("askId", id);
	}

	@Test
	public void questionWithItsAnswers() {
		shenzhen();
		question(askId("2"), "2");
		assertEquals("离婚后孩子抚养权如何判定", headerText(answers, R.id.ask_title));
		assertEquals("lisi2024", headerText(answers, R.id.user_name));
		assertEquals("2024-06-03 09:00:00", headerText(answers, R.id.date));
		assertEquals(2, rows(answers));
		assertEquals("张伟律师", rowText(answers, 0, R.id.user_name));
		assertEquals("联系电话：  0755-88000001", rowText(answers, 0, R.id.lawyer_phone));
		assertEquals("陈静律师", rowText(answers, 1, R.id.user_name));
		// The reply count kept on FxApp.ask matches the two rows shown.
		assertEquals(2, FxApp.ask.getReplies());

		clearStarted();
		row(answers, 0).findViewById(R.id.answer_item).performClick();
		// The first answer row opens the answering member, 101, the same memberId that lawyer01's
		// stored answer carries in the next test.
		assertEquals("101", started().getStringExtra("memberId"));
		header(answers).findViewById(R.id.detail).performClick();
		Intent asker = started();
		assertEquals(UserInfoActivity.class.getName(), asker.getComponent().getClassName());
		assertEquals("2", asker.getStringExtra("memberId"));

		// Question 999 is unknown to the store, so the page shows its load-failed toast while it
		// is being set up.
		expectToast("载入失败", () -> Robolectric.buildActivity(SquareItemInfActivity.class, askId("999")).setup());
	}

	@Test
	public void certifiedLawyerAnswersAndSquareCountFollows() {
		autoLogin(shenzhen(), "lawyer01");
		startWorkspace();
		WorkspaceActivity.bottomBar.getSquareItem().performClick();
		idleUntil(() -> groupActivity() instanceof SquareActivity);
		AskListView asks = (AskListView) groupActivity().findViewById(R.id.ask_list_view);
		// The square's first page holds 10 questions. Its top row is question 6, which has no
		// replies yet.
		idleUntil(() -> asks.getAskListSize() == 10);
		assertEquals("共有0条回复", rowText(asks.listView, 0, R.id.lawer_answer));
		clearStarted();
		row(asks.listView, 0).findViewById(R.id.ask_item).performClick();
		// Opens the exact intent the row click sent, so this detail page shows question 6 with a
		// count of "0".
		ActivityController<SquareItemInfActivity> question = question(started(), "0");

		header(answers).findViewById(R.id.answer_btn).performClick();
		Intent intent = started();
		assertEquals("6", intent.getStringExtra("askId"));
		// The answer button passes type 1, the same value the last test gives AnswerHandler.
		assertEquals(1, intent.getIntExtra("type", 0));
		AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
		// An empty reply is refused with a toast, and the form stays open.
		expectToast("请填写回复内容", () -> click(answer, R.id.submit_btn));
		type(answer, R.id.intro, "可以申请继承公证或向法院起诉。");
		expectToast("回复成功", () -> click(answer, R.id.submit_btn));
		assertTrue(answer.isFinishing());
		// The store shows that the answer reached the server for question 6 under member 101.
		JSONObject stored = server.store().find("answers", "intro", "可以申请继承公证或向法院起诉。");
		assertEquals(6, stored.getIntValue("askId"));
		assertEquals(101, stored.getIntValue("memberId"));

		// Pausing and resuming the detail page makes it load again, so the count rises from "0" to
		// "1" and the new answer appears.
		question.pause().resume();
		idleUntil(() -> "1".equals(headerText(answers, R.id.count)));
		assertEquals("张伟律师", rowText(answers, 0, R.id.user_name));
		// Leaving the square tab and coming back reloads the square, so its first row now reports
		// one reply.
		WorkspaceActivity.bottomBar.getHomeItem().performClick();
		WorkspaceActivity.bottomBar.getSquareItem().performClick();
		assertEquals("共有1条回复", rowText(asks.listView, 0, R.id.lawer_answer));
	}

	@Test
	public void othersGetTheLoginOrCertifiedOnlyDialog() {
		// A guest is asked to log in. The dialog's positive button starts the login page, and its
		// negative button starts registration.
		Activity activity = shenzhen();
		question(askId("1"), "1");
		View answerBtn = header(answers).findViewById(R.id.answer_btn);
		clearStarted();
		answerBtn.performClick();
		AlertDialog login = dialog("请先登录或注册。");
		press(login, AlertDialog.BUTTON_POSITIVE);
		assertStarted(LoginActivity.class);
		answerBtn.performClick();
		press(dialog("请先登录或注册。"), AlertDialog.BUTTON_NEGATIVE);
		assertStarted(RegActivity.class);

		loginAs("zhangsan");
		answerBtn.performClick();
		// A logged-in ordinary member gets the certified-lawyers-only dialog instead.
		press(dialog("此功能只限于法讯认证律师会员使用"), AlertDialog.BUTTON_POSITIVE);
		// lawyer05 gets the same certified-only dialog, and that dialog starts no page.
		autoLogin(activity, "lawyer05");
		answerBtn.performClick();
		dialog("此功能只限于法讯认证律师会员使用");
		assertNull(nextStarted());
	}

	@Test
	public void answerPageNeedsLoginAndReportsRefusalOrEmptyReply() {
		shenzhen();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerActivity.class).putExtra("askId", "1");
		clearStarted();
		AnswerActivity guest = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
		// A guest who opens the answer form is sent straight to the login page.
		assertStarted(LoginActivity.class);
		// back from the login page without logging in, the answer is not sent
		type(guest, R.id.intro, "回复");
		// Submitting without having logged in shows a toast, starts the login page again, and
		// sends no addAskAnswer request.
		expectToast("请先登录", () -> click(guest, R.id.submit_btn));
		assertStarted(LoginActivity.class);
		assertFalse(server.requests().toString().contains("addAskAnswer"));

		loginAs("lawyer01");
		// The intent is reused with its askId replaced by 999, which the server refuses.
		intent.putExtra("askId", "999");
		AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
		type(answer, R.id.intro, "回复");
		expectToast("回复失败，请稍后再试", () -> click(answer, R.id.submit_btn));
		// After the refusal the progress layout is hidden again, so the form can be used once
		// more.
		assertEquals(View.GONE, answer.findViewById(R.id.progressLayout).getVisibility());

		// A success whose data is an empty JSON array still counts as a failed reply and shows the
		// same toast.
		Result empty = new Result();
		empty.setData("[]");
		expectToast("回复失败，请稍后再试", () -> new AnswerHandler(answer, 1).success(empty));
	}
}
