/*
 * Checks the share button on the four detail pages. Each click must start a chooser titled with
 * the share label, wrapping a plain-text SEND intent whose text is the item's heading followed by
 * the share link stored for its type. The first test loads basic data so the links are known. The
 * second skips that, so only the heading is sent, and then turns on Robolectric's activity check
 * so the chooser cannot be started and the page's toast shows.
 */
package com.raltaro.fx.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.raltaro.fx.R;
import com.raltaro.fx.ServerTestCase;
import com.raltaro.fx.activities.knowledgeActivities.KnowCaseItemInfActivity;
import com.raltaro.fx.activities.lawActivities.LawItemInfActivity;
import com.raltaro.fx.activities.lawCaseActivities.LawCaseItemInfActivity;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;

/**
 * Sharing (job L1): the detail pages hand a text to the system chooser, ending with the share URL
 * of the item's type that the start-up download stored (shareUrls in base.json).
 */
public class ShareTest extends ServerTestCase {

	@Test
	public void sharesEachItemWithTheUrlStoredAtStartUp() {
		// Basic data must load before the pages open, since the share links come from it.
		loadBasicData(Robolectric.buildActivity(Activity.class).setup().get());
		// The lawyer page shares name and phone as well as the link. The link carries lawyer id 5,
		// not the member id 105 the page was opened with.
		assertShared(open(UserInfoActivity.class, "lawyerMemberId", "105", R.id.lawyer_id, "5"),
				"[示例平台] 陈静律师，13800000005, http://www.legalapp.example/lawyer/5");
		assertShared(open(LawItemInfActivity.class, "lawId", "3", R.id.law_id, "3"),
				"[示例平台] 中华人民共和国劳动合同法实施条例，http://www.legalapp.example/share/law?id=3");
		assertShared(open(LawCaseItemInfActivity.class, "lawCaseId", "12", R.id.law_case_id, "12"),
				"[法讯网] 刘某与张某离婚纠纷案，http://www.legalapp.example/share/lawcase?id=12");
		assertShared(open(KnowCaseItemInfActivity.class, "knowledgeId", "8", R.id.knowledge_id, "8"),
				"[法讯网] 民间借贷利率的上限，http://www.legalapp.example/share/knowledge?id=8");
	}

	@Test
	public void withoutAStoredUrlOnlyTheTitleIsSharedAndNoAppToShareIsSaid() {
		assertShared(open(LawItemInfActivity.class, "lawId", "3", R.id.law_id, "3"), "[示例平台] 中华人民共和国劳动合同法实施条例");

		Activity lawyer = open(UserInfoActivity.class, "lawyerMemberId", "105", R.id.lawyer_id, "5");
		// checkActivities(true) makes starting an intent that nothing resolves fail, which the
		// page reports with its no-app toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		lawyer.findViewById(R.id.share).performClick();
		assertEquals("没有APP可以分享消息", ShadowToast.getTextOfLatestToast());
	}

	/** Opens a detail page by the extra its lists send and waits for its item. */
	private Activity open(Class<? extends Activity> page, String extra, String value, int idView, String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), page).putExtra(extra, value);
		Activity activity = Robolectric.buildActivity(page, intent).setup().get();
		// Waits for the item's id to show, so the share text is built from the loaded item.
		idleUntil(() -> id.equals(text(activity, idView)));
		return activity;
	}

	private static void assertShared(Activity page, String text) {
		page.findViewById(R.id.share).performClick();
		// getNextStartedActivity takes the intent off the queue, so each call sees only the
		// chooser from its own click.
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertNotNull(chooser);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("分享", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
