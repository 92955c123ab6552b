/*
 * Shared steps for the lawyer tests, built on ServerTestCase. They reach the lawyer tab in the tab
 * host, seed extra lawyer rows into the server's store, and read what a LawyerListView shows.
 * Lists are read through the adapter rather than drawn views. requests() filters the server's
 * request log by substring, so tests can count calls that carried given parameters.
 */
package com.raltaro.fx.lawyer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.raltaro.fx.R;
import com.raltaro.fx.ServerTestCase;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.activities.lawyerActivities.RecommandLawyerActivity;
import com.raltaro.fx.views.listViews.LawyerListView;

/**
 * Helpers of the lawyer-finding tests: the lawyer tab, lawyer rows added to the server, the names a
 * lawyer list shows and the pages a page started.
 */
public abstract class LawyerTestCase extends ServerTestCase {

	/** Opens the tab host with the basic data loaded and a city chosen, then tab 1 from the bottom bar. */
	protected RecommandLawyerActivity openLawyerTab(int cityId) {
		// The tab needs basic data and a city in place, so these steps run before the bottom bar
		// click.
		WorkspaceActivity workspace = startWorkspace();
		loadBasicData(workspace);
		chooseCity(workspace, cityId);
		WorkspaceActivity.bottomBar.getFindLawyerItem().performClick();
		// Tab switching is asynchronous, so the method returns only once the group shows the
		// recommend page.
		idleUntil(() -> groupActivity() instanceof RecommandLawyerActivity);
		return (RecommandLawyerActivity) groupActivity();
	}

	/** Adds to the server a copy of seed lawyer `like` under a new id (member 100 + id), with changes. */
	protected JSONObject addLawyer(int like, int lawyerId, Object... changes) {
		// The true argument makes the fastjson object keep insertion order, so the copy keeps the
		// seed row's field order.
		JSONObject row = new JSONObject(true);
		row.putAll(server.store().find("lawyers", "lawyerId", like));
		row.put("lawyerId", lawyerId);
		// Lawyer 13, for example, becomes member 113 named 律师13, the name the list assertions
		// expect.
		row.put("memberId", 100 + lawyerId);
		row.put("lawyerName", "律师" + lawyerId);
		// Changes are key/value pairs applied last, so they can override the id, member or name as
		// well; an odd trailing key is ignored.
		for (int i = 0; i + 1 < changes.length; i += 2) {
			row.put((String) changes[i], changes[i + 1]);
		}
		return server.store().add("lawyers", row);
	}

	protected static LawyerListView listOf(Activity activity) {
		return (LawyerListView) activity.findViewById(R.id.lawyer_list_view);
	}

	/** The lawyer names a list shows, in order. */
	protected static List<String> names(Activity activity) {
		LawyerListView view = listOf(activity);
		ListAdapter adapter = view.listView.getAdapter();
		List<String> names = new ArrayList<String>();
		// The adapter also counts footer views, so they are subtracted. Each remaining item is a
		// map whose lawyer_name value is the shown text.
		for (int i = 0; i < adapter.getCount() - view.listView.getFooterViewsCount(); i++) {
			names.add(String.valueOf(((Map<?, ?>) adapter.getItem(i)).get("lawyer_name")));
		}
		return names;
	}

	/** Clicks row i of a lawyer list as the user taps it. */
	protected static void clickRow(Activity activity, int i) {
		LawyerListView view = listOf(activity);
		// The row is obtained fresh from the adapter, so the click reaches the row's lawyer_item
		// listener without a layout pass.
		View row = view.listView.getAdapter().getView(i, null, view.listView);
		row.findViewById(R.id.lawyer_item).performClick();
	}

	/** The page an activity started last (for a page in the tab host, its parent may record it). */
	protected static Intent started(Activity activity) {
		// getNextStartedActivity consumes the recorded intent, so a second call gives the next one
		// or null.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// A page inside the tab host starts activities through its parent, which is checked only
		// when the page itself recorded nothing.
		if (intent == null && activity.getParent() != null) {
			intent = shadowOf(activity.getParent()).getNextStartedActivity();
		}
		return intent;
	}

	protected static String toast() {
		// Only the latest toast's text is returned, so earlier toasts cannot be seen.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with this text. */
	protected void idleUntilToast(String text) {
		idleUntil(() -> text.equals(toast()));
	}

	/** The requests to the server whose URL contains every part. */
	protected List<String> requests(String... parts) {
		List<String> found = new ArrayList<String>();
		for (String request : server.requests()) {
			boolean all = true;
			for (String part : parts) {
				// A request matches only if it contains every part; with no parts, every request
				// matches.
				all = all && request.contains(part);
			}
			if (all) {
				found.add(request);
			}
		}
		return found;
	}
}
