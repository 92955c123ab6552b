/*
 * Tests for the user info page: a member's own page, a lawyer's page seen by others or by the
 * lawyer, and unknown users. The page gets one of three extras: "memberId", "lawyerMemberId" or a
 * "lawyer" JSON string. open() waits until R.id.lawyer_name shows the expected name, which marks
 * the load as done. Tests then check texts, visibility, the drawable resource behind each
 * ImageView and the intents that clicks start, read in order from the application shadow.
 */
package com.raltaro.fx.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.raltaro.fx.R;
import com.raltaro.fx.ServerTestCase;
import com.raltaro.fx.activities.MoreActivity;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.activities.askActivities.AskActivity;
import com.raltaro.fx.activities.askActivities.PublicAsksActivity;
import com.raltaro.fx.activities.consultAcitivies.MyConsultActivity;
import com.raltaro.fx.activities.userActivities.EditPasswordActivity;
import com.raltaro.fx.activities.userActivities.EditUserInfoActivity;
import com.raltaro.fx.activities.userActivities.LoginActivity;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;

public class UserInfoTest extends ServerTestCase {

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void assertStarted(Class<?> page) {
		assertEquals(page.getName(), started().getComponent().getClassName());
	}

	/**
	 * The name field is the load signal; reading other fields before it matches could see an empty
	 * form.
	 */
	private UserInfoActivity open(Intent intent, String name) {
		UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
		idleUntil(() -> name.equals(text(activity, R.id.lawyer_name)));
		return activity;
	}

	/**
	 * The id goes in as a String extra, the way the More tab passes "1".
	 */
	private UserInfoActivity open(String extra, String id, String name) {
		return open(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
				.putExtra(extra, id), name);
	}

	private static int shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/**
	 * Returns the resource id the ImageView's drawable was created from, so it can be compared
	 * with R.drawable constants.
	 */
	private static int image(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return started();
	}

	@Test
	public void myOwnMemberPageFromTheMoreTab() {
		Activity start = Robolectric.buildActivity(Activity.class).setup().get();
		loadBasicData(start);
		chooseCity(start, 674);
		loginAs("zhangsan");
		startWorkspace();
		WorkspaceActivity.bottomBar.getMoreItem().performClick();
		idleUntil(() -> groupActivity() instanceof MoreActivity);
		// The workspace and tab switch recorded their own intents; clearing them makes the next
		// read the row's.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Intent intent = click(groupActivity(), R.id.layout_my_info);
		assertEquals("1", intent.getStringExtra("memberId"));

		UserInfoActivity activity = open(intent, "zhangsan");
		assertEquals("zhangsan@mail.example", text(activity, R.id.email));
		assertEquals("我发起的公开咨询", text(activity, R.id.ask_public));
		assertEquals("我发起的一对一咨询", text(activity, R.id.ask_private));
		// A member's own page hides score, favorite and share, and shows the default user image.
		assertEquals(View.GONE, shown(activity, R.id.score_layout));
		assertEquals(View.GONE, shown(activity, R.id.favorite));
		assertEquals(View.GONE, shown(activity, R.id.share));
		assertEquals(R.drawable.default_user_img, image(activity, R.id.user_img));

		Intent asks = click(activity, R.id.ask_public);
		assertEquals(PublicAsksActivity.class.getName(), asks.getComponent().getClassName());
		// A member's public asks are listed by type MEMBER, member id 1 and the account as
		// paramName.
		assertEquals(PublicAsksActivity.MEMBER, asks.getStringExtra("type"));
		assertEquals(1, asks.getIntExtra("id", 0));
		assertEquals("zhangsan", asks.getStringExtra("paramName"));
		assertEquals(MyConsultActivity.class.getName(), click(activity, R.id.ask_private)
				.getComponent().getClassName());
		assertEquals(EditUserInfoActivity.class.getName(), click(activity, R.id.edit_info)
				.getComponent().getClassName());
		assertEquals(EditPasswordActivity.class.getName(), click(activity, R.id.edit_password)
				.getComponent().getClassName());
		// A member page has no usable mobile, so tapping it gives a toast rather than a contact
		// dialog.
		activity.findViewById(R.id.mobile).performClick();
		assertEquals("无效的电话号码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLawyerFromHisMemberIdWithPhotoBadgesAndContacts() {
		loginAs("zhangsan");
		// as a lawyer list row and a map marker pass it
		UserInfoActivity activity = open("lawyerMemberId", "101", "张伟律师");
		// Integral, address, practice number and phone all come from lawyer 101's record.
		assertEquals("900", text(activity, R.id.integral));
		assertEquals("深圳明法律师事务所办公室", text(activity, R.id.address));
		assertEquals("144000000001", text(activity, R.id.practice_no));
		assertEquals("0755-88000001", text(activity, R.id.phone));
		assertTrue(text(activity, R.id.domain).length() > 0);
		assertEquals("TA解答过的公开咨询", text(activity, R.id.ask_public));
		assertEquals(View.VISIBLE, shown(activity, R.id.favorite));
		assertEquals(View.VISIBLE, shown(activity, R.id.share));
		assertEquals(View.GONE, shown(activity, R.id.edit_info));
		assertEquals(R.drawable.rz_sx, image(activity, R.id.vip_image));
		assertEquals(R.drawable.star_five, image(activity, R.id.stars_image));
		// The photo arrives after the page. The wait ends once the image is no longer moren, and
		// the fetched URL uses the account name.
		idleUntil(() -> image(activity, R.id.user_img) != R.drawable.moren);
		assertTrue(server.requests().contains("GET http://www.app.example/LawyerImage/s_lawyer01.png"));

		Intent ask = click(activity, R.id.ask_private);
		assertEquals(AskActivity.class.getName(), ask.getComponent().getClassName());
		// The one-to-one ask targets lawyerId "1", which differs from the lawyer's member id 101.
		assertEquals(1, ask.getIntExtra("type", 0));
		assertEquals("1", ask.getStringExtra("lawyerId"));
		Intent asks = click(activity, R.id.ask_public);
		// A lawyer's asks use type LAWYER, the member id 101 and the plain name, without the
		// suffix the title shows.
		assertEquals(PublicAsksActivity.LAWYER, asks.getStringExtra("type"));
		assertEquals(101, asks.getIntExtra("id", 0));
		assertEquals("张伟", asks.getStringExtra("paramName"));

		// The parallel arrays pair each dialog button with its intent: positive calls the mobile,
		// neutral sends it an SMS.
		int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL };
		String[] actions = { Intent.ACTION_CALL, Intent.ACTION_SENDTO };
		String[] uris = { "tel:13800000001", "smsto:13800000001" };
		for (int i = 0; i < 2; i++) {
			activity.findViewById(R.id.mobile).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("取得联系", shadowOf(dialog).getTitle().toString());
			dialog.getButton(buttons[i]).performClick();
			// Clicking a button closes the dialog, so the loop waits for that and reopens it on
			// the next pass.
			idleUntil(() -> !dialog.isShowing());
			Intent contact = started();
			assertEquals(actions[i], contact.getAction());
			assertEquals(uris[i], contact.getDataString());
		}
		Intent mail = click(activity, R.id.email);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:lawyer01@mail.example", mail.getDataString());
	}

	@Test
	public void aLawyerFromTheHomePageAsJsonLoggedOut() {
		Activity start = Robolectric.buildActivity(Activity.class).setup().get();
		loadBasicData(start);
		chooseCity(start, 674);
		startWorkspace();
		LinearLayout lawyers = groupActivity().findViewById(R.id.recommand_lawyer);
		idleUntil(() -> lawyers.getChildCount() > 0);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The first recommended lawyer row passes the lawyer as a JSON string in the "lawyer"
		// extra.
		lawyers.getChildAt(0).performClick();
		Intent intent = started();
		assertTrue(intent.getStringExtra("lawyer").contains("\"lawyerName\":\"张伟\""));

		UserInfoActivity activity = open(intent, "张伟律师");
		assertEquals(R.drawable.rz_sx, image(activity, R.id.vip_image));
		idleUntil(() -> image(activity, R.id.user_img) != R.drawable.moren);
		// Built from the JSON, the page never asks the server for the lawyer by member id.
		assertFalse(server.requests().toString().contains("getLawyerBymemberId"));
		Intent asks = click(activity, R.id.ask_public);
		assertEquals(101, asks.getIntExtra("id", 0));
		assertEquals("张伟", asks.getStringExtra("paramName"));
		// Logged out, the one-to-one entry sends the visitor to login with the toast.
		activity.findViewById(R.id.ask_private).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertStarted(LoginActivity.class);
	}

	@Test
	public void myOwnLawyerPageAndOtherLawyersBadges() {
		// The lawyer's own page runs first and leaves lawyer01 logged in, so the next two pages
		// are seen by a lawyer.
		lawyerOwnPage();
		// another lawyer seen by a lawyer: no one-to-one entry; authenticated but unpaid
		UserInfoActivity other = open("lawyerMemberId", "103", "王强律师");
		assertEquals(View.GONE, shown(other, R.id.ask_private));
		assertEquals(R.drawable.rz_fx, image(other, R.id.authentication_image));
		// not authenticated, no photo
		UserInfoActivity plain = open("lawyerMemberId", "105", "陈静律师");
		assertEquals(R.drawable.rz_wj, image(plain, R.id.authentication_image));
		assertEquals(R.drawable.moren, image(plain, R.id.user_img));
	}

	private void lawyerOwnPage() {
		loginAs("lawyer01");
		// the More tab passes a lawyer's own member id: loaded as a member, then as a lawyer
		UserInfoActivity activity = open("memberId", "101", "张伟律师");
		// On the lawyer's own page, edit password shows and favorite and share are hidden.
		// One-to-one opens the lawyer's consult list with consult_type 1.
		assertEquals("我解答过的公开咨询", text(activity, R.id.ask_public));
		assertEquals("我解答过的一对一咨询", text(activity, R.id.ask_private));
		assertEquals(View.VISIBLE, shown(activity, R.id.edit_password));
		assertEquals(View.GONE, shown(activity, R.id.favorite));
		assertEquals(View.GONE, shown(activity, R.id.share));
		Intent consults = click(activity, R.id.ask_private);
		assertEquals(MyConsultActivity.class.getName(), consults.getComponent().getClassName());
		assertEquals(1, consults.getIntExtra("consult_type", 0));
	}

	@Test
	public void unknownUsers() {
		// With no extra at all, the toast comes before any request, so no wait is needed.
		Robolectric.buildActivity(UserInfoActivity.class).setup();
		assertEquals("未知的用户", ShadowToast.getTextOfLatestToast());
		// 999 is no member. 1 is zhangsan's member id, and zhangsan has no lawyer record, so it
		// fails as a lawyer member id.
		String[][] cases = { { "memberId", "999" }, { "lawyerMemberId", "1" } };
		for (String[] c : cases) {
			ShadowToast.reset();
			Robolectric.buildActivity(UserInfoActivity.class,
					new Intent().putExtra(c[0], c[1])).setup();
			idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		}
	}
}
