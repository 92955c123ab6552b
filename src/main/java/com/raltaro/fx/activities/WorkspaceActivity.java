/*
 * Hosts the app's tab pages as child activities inside one screen, with a bottom toolbar choosing
 * which child's window fills the workspace layout. Each tab click or redirect goes through
 * startActivityInGroup, which starts the child with the group's LocalActivityManager and swaps its
 * decor view into the workspace. Static fields expose the toolbar, the group and the workspace to
 * the child activities, which use them to select tabs and to navigate. A "goto" extra equal to
 * "main" on the launching or new intent sends the workspace back to MainActivity.
 */
package com.raltaro.fx.activities;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.askActivities.SquareActivity;
import com.raltaro.fx.activities.caseActivities.CaseAllActivity;
import com.raltaro.fx.activities.lawyerActivities.RecommandLawyerActivity;
import com.raltaro.fx.views.BottomToolbar;

public class WorkspaceActivity extends ActivityGroup {

	public static final String activityId = "WorkspaceActivity";
	/**
	 * Static so that children such as MoreActivity can reach them; they are set in onCreate and
	 * stay null until then.
	 */
	public static BottomToolbar bottomBar;
	public static ActivityGroup group;
	public static LinearLayout workspace;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workspace_page);
		
		// group is assigned first because the tab listeners and startActivityInGroup read it
		// rather than this.
		group = this;
		
		bottomBar = (BottomToolbar) findViewById(R.id.bottom_bar);
		workspace = (LinearLayout) findViewById(R.id.workspace);
		bindEvent();
		// MainActivity is always shown first; gotoMainPageIfShould may then start it again when
		// the intent asks for the main page.
		bottomBar.selectItem(BottomToolbar.HOME);
		Intent intent = new Intent(this, MainActivity.class);
		startActivityInGroup(null, "MainActivity", intent);
		gotoMainPageIfShould(intent);
	}

	@Override
	public void onBackPressed() {
		// Back is passed to whichever child activity is current, so each page decides where back
		// leads.
		group.getLocalActivityManager().getCurrentActivity().onBackPressed();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		gotoMainPageIfShould(intent);
	}

	/**
	 * Only the extra value "main" switches to MainActivity. The bottom bar selection is left
	 * unchanged. The extra is removed once handled, so a later resume does not switch again.
	 */
	private void gotoMainPageIfShould(Intent intent) {
		String go = intent.getStringExtra("goto");
		if (go != null && "main".equals(go)) {
			intent.removeExtra("goto");
			Intent newIntent = new Intent(this, MainActivity.class);
			startActivityInGroup(null, "MainActivity", newIntent);
		}
	}

	public void bindEvent() {

		bottomBar.getHomeItem().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bottomBar.getSelectedItemId() == BottomToolbar.HOME)
					return;
				bottomBar.selectItem(BottomToolbar.HOME);
				Intent intent = new Intent(group, MainActivity.class);
				startActivityInGroup(null, "MainActivity", intent);
			}
		});

		bottomBar.getFindLawyerItem().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bottomBar.getSelectedItemId() == BottomToolbar.FINDLAWYER)
					return;
				bottomBar.selectItem(BottomToolbar.FINDLAWYER);
				Intent intent = new Intent(group, RecommandLawyerActivity.class);
				startActivityInGroup(null, RecommandLawyerActivity.activityId, intent);
			}
		});

		bottomBar.getSquareItem().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bottomBar.getSelectedItemId() == BottomToolbar.SQUARE)
					return;
				bottomBar.selectItem(BottomToolbar.SQUARE);
				Intent intent = new Intent(group, SquareActivity.class);
				startActivityInGroup(null, "SquareActivity", intent);
			}
		});

		bottomBar.getEntrustCaseItem().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bottomBar.getSelectedItemId() == BottomToolbar.ENTRUST_CASE)
					return;
				bottomBar.selectItem(BottomToolbar.ENTRUST_CASE);
				Intent intent = new Intent(group, CaseAllActivity.class);
				startActivityInGroup(null, "SubmitCaseActivity", intent);
			}
		});

		bottomBar.getMoreItem().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bottomBar.getSelectedItemId() == BottomToolbar.MORE)
					return;
				bottomBar.selectItem(BottomToolbar.MORE);
				Intent intent = new Intent(group, MoreActivity.class);
				startActivityInGroup(null, "MoreActivity", intent);
			}
		});

	}

	@SuppressWarnings("deprecation")
	public void startActivityInGroup(String fromActivityId, String toActivityId, Intent intent) {
		intent.putExtra("from", fromActivityId);
		LocalActivityManager manager = group.getLocalActivityManager();
		Window subActivity = manager.startActivity(toActivityId, intent);
		View view = subActivity.getDecorView();
		// Removing the old views first leaves exactly one child window in the workspace.
		workspace.removeAllViews();
		workspace.addView(view);
	}

	@Override
	protected void onDestroy() {
		FxApp app = (FxApp) getApplication();
		// The map manager held by FxApp is destroyed and cleared before super.onDestroy, and
		// System.exit(0) then ends the whole process.
		if (app.mBMapManager != null) {
			app.mBMapManager.destroy();
			app.mBMapManager = null;
		}
		super.onDestroy();
		System.exit(0);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The launching intent is checked again on every resume, and gotoMainPageIfShould removes
		// the extra once handled, so the redirect happens at most once per intent.
		gotoMainPageIfShould(getIntent());
	}
}
