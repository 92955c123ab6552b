/*
 * Drives the question form end to end against the test server: each test opens the form through
 * ask(), fills it through fill() and choose(), submits it, and then checks the toast, the dialog
 * or the page started, and the row the server stored. Type 0 is a public question. A guest first
 * gets a dialog offering to ask now, log in or register. Type 1 is a private consultation sent to
 * lawyer "1", and it has no category. Every test starts with shenzhen() so the categories are
 * loaded and the city is set before the form opens.
 */
package com.raltaro.fx.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.LoadingActivity;
import com.raltaro.fx.activities.askActivities.AskActivity;
import com.raltaro.fx.activities.userActivities.LoginActivity;
import com.raltaro.fx.activities.userActivities.RegActivity;
import com.raltaro.fx.handlers.askHandlers.AskResultHandler;
import com.raltaro.fx.utils.Result;

/** D2 and E1: asking a public question, as a member or a guest, and asking a lawyer privately. */
public class AskTest extends AskTestCase {

	/**
	 * The guest prompt's exact text; dialog() compares the whole message, so the trailing space
	 * and the newline must match what the activity shows.
	 */
	private static final String GUEST_DIALOG = "您可以先提问，提交后系统将自动为您生成一个帐号，请按“确认”；\n若您已经注册，请先“登录”；\n您也可以自行注册后登录； ";

	/** A contact as people write it: spaces, signs and words. */
	private static final String CONTACT = "王先生 +86 139-1111&2222 #8";

	/**
	 * Builds the form with its "type" extra and runs it through setup(), so it is created, started
	 * and resumed before the test touches it.
	 */
	private AskActivity ask(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AskActivity.class).putExtra("type", type);
		// Only a private consultation gets "lawyerId"; the tests expect it stored as lawyerId 1.
		return Robolectric.buildActivity(AskActivity.class, type == 1 ? intent.putExtra("lawyerId", "1") : intent).setup().get();
	}

	/** Picks a big and a small category by name, as the user does. */
	private void choose(AskActivity ask, String big, String small) {
		select((Spinner) ask.findViewById(R.id.big_specialty), big);
		Spinner smallSp = (Spinner) ask.findViewById(R.id.small_specialty);
		// Waits for the small spinner to be refilled with more than one entry after the big
		// choice. Searching it earlier would look through a list that does not yet hold the chosen
		// big category's entries.
		idleUntil(() -> smallSp.getAdapter() != null && smallSp.getAdapter().getCount() > 1);
		select(smallSp, small);
	}

	private void select(Spinner spinner, String name) {
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (name.equals(spinner.getAdapter().getItem(i))) {
				spinner.setSelection(i);
				// Waits until the selection shows as the selected item, so the activity has seen
				// it before the next step.
				idleUntil(() -> spinner.getSelectedItem().equals(name));
				return;
			}
		}
		// Fails the test when the spinner has no entry with that name.
		throw new AssertionError("no " + name);
	}

	private void fill(AskActivity ask, String title, String content) {
		type(ask, R.id.ask_title, title);
		type(ask, R.id.content, content);
		type(ask, R.id.contact, CONTACT);
	}

	@Test
	public void guestAsksAndTheAppLogsInWithTheAccountMade() {
		// Shows the flow for the guest dialog's confirm button. The server creates an account, the
		// app logs into it, and a later start-up logs into it again.
		shenzhen();
		AskActivity ask = ask(0);
		press(dialog(GUEST_DIALOG), AlertDialog.BUTTON_POSITIVE);
		assertEquals("公开咨询", text(ask, R.id.title));
		fill(ask, "押金被扣怎么办", "退租时房东扣了全部押金。");
		choose(ask, "合同纠纷", "租赁合同");
		expectToast("咨询问题发布成功", () -> click(ask, R.id.submit_btn));

		// Reads the row back by title, then finds the member it was filed under; that member must
		// have been created for this question with category 1.
		JSONObject stored = server.store().find("asks", "title", "押金被扣怎么办");
		JSONObject member = server.store().find("members", "memberID", stored.getIntValue("memberId"));
		assertEquals(1, member.getIntValue("category"));
		// The chosen categories must reach the store as specialtyId 23, and the city set by
		// shenzhen() as 674.
		assertEquals(23, stored.getIntValue("specialtyId"));
		assertEquals(674, stored.getIntValue("cityId"));
		// The closing dialog must show the new member's account and password exactly as the store
		// holds them. The app must already be logged in as that member before the button is
		// pressed.
		AlertDialog done = dialog("您的用户名为：" + member.getString("account") + "，密码为：" + member.getString("password"));
		assertEquals(stored.getIntValue("memberId"), FxApp.getInstance().getCurrentUser().getMemberID());
		press(done, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(ask.isFinishing());

		// Forgets the user so LoadingActivity must log in again from what the form saved. The
		// request log then has to contain a login with the new account.
		FxApp.getInstance().setCurrentUser(null);
		Robolectric.buildActivity(LoadingActivity.class).setup();
		idleUntil(() -> FxApp.getInstance().getCurrentUser() != null);
		assertEquals(member.getString("account"), FxApp.getInstance().getCurrentUser().getAccount());
		assertTrue(server.requests().toString().contains("interface=login&username=" + member.getString("account")));
	}

	@Test
	public void guestDialogOffersLoginAndRegister() {
		shenzhen();
		// Drops intents started earlier, so assertStarted reads the one the dialog button starts.
		clearStarted();
		ask(0);
		press(dialog(GUEST_DIALOG), AlertDialog.BUTTON_NEUTRAL);
		assertStarted(LoginActivity.class);
		// A fresh form, because pressing the first dialog's button dismissed it.
		ask(0);
		press(dialog(GUEST_DIALOG), AlertDialog.BUTTON_NEGATIVE);
		assertStarted(RegActivity.class);
	}

	@Test
	public void memberAsksAfterTheChecksInTheirOrder() {
		shenzhen();
		loginAs("zhangsan");
		int members = server.store().list("members").size();
		AskActivity ask = ask(0);
		// A logged-in member gets no guest dialog.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// Each click fills in one more field, so the toasts prove the checks run in this order:
		// title, content, small category, then length.
		expectToast("请填写标题", () -> click(ask, R.id.submit_btn));
		type(ask, R.id.ask_title, "合同到期房东不退押金");
		expectToast("请填写问题内容", () -> click(ask, R.id.submit_btn));
		type(ask, R.id.content, "押金三千元。");
		expectToast("请选择问题分类小类", () -> click(ask, R.id.submit_btn));
		choose(ask, "合同纠纷", "租赁合同");
		// A string of 200 copies of one character; the form must refuse it as too long.
		type(ask, R.id.content, new String(new char[200]).replace('\0', '押'));
		expectToast("问题内容过长", () -> click(ask, R.id.submit_btn));
		// None of the refused submits may have reached the server.
		assertFalse(server.requests().toString().contains("AddAsk"));

		fill(ask, "合同到期房东不退押金", "押金三千元。");
		expectToast("咨询问题发布成功", () -> click(ask, R.id.submit_btn));
		assertTrue(ask.isFinishing());
		JSONObject stored = server.store().find("asks", "title", "合同到期房东不退押金");
		assertEquals(1, stored.getIntValue("memberId"));
		assertEquals("押金三千元。", stored.getString("intro"));
		assertEquals(CONTACT, stored.getString("phone"));
		// An unchanged member count shows that no account is created for a member.
		assertEquals(members, server.store().list("members").size());
		assertEquals("zhangsan", FxApp.getInstance().getCurrentUser().getAccount());
	}

	@Test
	public void refusalNetworkFailureAndEmptyReplyShowTheirReason() throws Exception {
		shenzhen();
		// Id 999 is one the server has no member for, so it refuses the ask with "user does not
		// exist". The progress overlay must then be hidden again and the form stays open.
		loginAs("zhangsan").setMemberID(999);
		AskActivity ask = ask(0);
		fill(ask, "问题", "内容");
		choose(ask, "劳动人事", "劳动合同");
		expectToast("用户不存在", () -> click(ask, R.id.submit_btn));
		assertEquals(View.GONE, ask.findViewById(R.id.progressLayout).getVisibility());
		assertFalse(ask.isFinishing());

		// Takes a free port and closes it, so nothing listens there. With the proxy port pointed
		// at it, the next submit must show the network-failure toast.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		expectToast("发布失败，请稍后再试", () -> click(ask, R.id.submit_btn));

		// An empty JSON array in the reply must also count as a failure; the handler is called
		// directly with it.
		Result empty = new Result();
		empty.setData("[]");
		expectToast("发布失败，请稍后再试", () -> new AskResultHandler(ask, 0).success(empty));
	}

	@Test
	public void askALawyerPrivately() {
		shenzhen();
		loginAs("zhangsan");
		AskActivity ask = ask(1);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("一对一咨询", text(ask, R.id.title));
		// A private consultation has no category row, so submitting it skips the category check.
		assertEquals(View.GONE, ask.findViewById(R.id.specialty_layout).getVisibility());
		expectToast("请填写标题", () -> click(ask, R.id.submit_btn));
		type(ask, R.id.ask_title, "劳动合同纠纷");
		expectToast("请填写问题内容", () -> click(ask, R.id.submit_btn));
		type(ask, R.id.content, new String(new char[200]).replace('\0', '劳'));
		expectToast("问题内容过长", () -> click(ask, R.id.submit_btn));

		fill(ask, "劳动合同纠纷", "公司未签劳动合同。");
		expectToast("咨询问题发布成功", () -> click(ask, R.id.submit_btn));
		assertTrue(ask.isFinishing());
		JSONObject stored = server.store().find("consults", "title", "劳动合同纠纷");
		assertEquals(1, stored.getIntValue("memberId"));
		assertEquals(1, stored.getIntValue("lawyerId"));
		assertEquals(CONTACT, stored.getString("phone"));
		// A new consultation is stored with an empty answer.
		assertEquals("", stored.getString("anIntro"));
	}
}
