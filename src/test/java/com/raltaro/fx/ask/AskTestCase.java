/*
 * Holds the page helpers shared by the question and consultation tests. They set up the start
 * state: basic data, city and an optional automatic login. They read list rows, the list header,
 * toasts, dialogs and started activities in the same way the app builds them. Reading a started
 * activity consumes it, so tests call clearStarted() before the step whose started activity they
 * check. Waiting is done through idleUntil from the base class, so results that arrive later on
 * the main looper are seen.
 */
package com.raltaro.fx.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.raltaro.fx.ServerTestCase;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.LoadingActivity;
import com.raltaro.fx.dao.MemberDao;
import com.raltaro.fx.domain.Member;

/**
 * Helpers of the question and consultation tests: list rows as the adapters build them, toasts,
 * dialogs, started activities.
 */
abstract class AskTestCase extends ServerTestCase {

	/** A plain activity with the basic data loaded and Shenzhen as the app's city. */
	protected Activity shenzhen() {
		// The plain activity is only the context that loadBasicData and chooseCity need.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		loadBasicData(activity);
		chooseCity(activity, 674);
		return activity;
	}

	/** Logs in at start-up as the loading page does for a remembered account (lawyers get their certified flag). */
	protected Member autoLogin(Activity activity, String account) {
		Member saved = loginAs(account);
		// Clears the current user so the login below must come from the saved member, not from
		// loginAs.
		FxApp.getInstance().setCurrentUser(null);
		// The password comes from the server's store, because the member returned by loginAs is
		// not shown to carry it. Together with autoLogin 1 this makes LoadingActivity log in on
		// its own.
		saved.setPassword(server.store().find("members", "account", account).getString("password"));
		saved.setAutoLogin(1);
		MemberDao.saveMember(activity, saved);
		Robolectric.buildActivity(LoadingActivity.class).setup();
		// LoadingActivity starting its next page marks that its login has finished. That intent is
		// then dropped so it cannot satisfy a later started().
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(account, FxApp.getInstance().getCurrentUser().getAccount());
		clearStarted();
		// Returns the member the app now holds, which may be a different object from the saved
		// one.
		return FxApp.getInstance().getCurrentUser();
	}

	protected static ListAdapter adapter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Unwraps a list that has a header or footer, so position 0 is the first data row rather
		// than the header.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Number of data rows (no header, no footer). */
	protected static int rows(ListView list) {
		return adapter(list).getCount();
	}

	/** The list's header (the question or consultation shown above its answers). */
	protected static View header(ListView list) {
		// Uses the outer adapter, whose position 0 is the header. This holds only while the list
		// has a header view; without one it returns the first data row.
		return list.getAdapter().getView(0, null, list);
	}

	protected static String headerText(ListView list, int id) {
		return ((TextView) header(list).findViewById(id)).getText().toString();
	}

	/** Data row i as its adapter builds it (with its click listeners). */
	protected static View row(ListView list, int i) {
		// Builds the row fresh with no view to reuse, so it carries the listeners the adapter sets
		// on it.
		return adapter(list).getView(i, null, list);
	}

	protected static String rowText(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	/** Runs action and waits for the toast it shows. */
	protected void expectToast(String text, Runnable action) {
		// Clears earlier toasts, so an older toast with the same text cannot pass the check.
		ShadowToast.reset();
		action.run();
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The next activity started (by any page, including those inside the tab host). */
	protected static Intent started() {
		Intent intent = nextStarted();
		assertNotNull("no activity started", intent);
		return intent;
	}

	/** The next activity started, or null. */
	protected static Intent nextStarted() {
		// Each call removes the intent it returns, so two calls give two different starts.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static void assertStarted(Class<?> page) {
		assertEquals(page.getName(), started().getComponent().getClassName());
	}

	protected static void clearStarted() {
		// Keeps taking intents until none are left; the loop body is empty.
		while (nextStarted() != null) {
			// drop what earlier steps started
		}
	}

	protected static AlertDialog dialog(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		// The dialog must be the latest one, still showing, and its message must match exactly.
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/** Presses a dialog button; its listener runs from the main looper. */
	protected static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Runs what the click posted to the main looper, so the listener's effects are visible
		// when this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}
}
