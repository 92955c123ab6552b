/*
 * Base for pages hosted in WorkspaceActivity's group. A page switch starts the target through the
 * group's LocalActivityManager and swaps its decor view into the shared workspace container. The
 * back key reopens the page named by the "from" extra.
 */
package com.raltaro.fx.activities;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;

/**
 * 显示在WorkspaceActivity中的页面的基类
 */
public class InGroupActivity extends FxActivity {

	/**
	 * 在WorkspaceActivity中以toActivityId打开intent指定的页面; "from"记下打开它的页面
	 */
	public void startActivityInGroup(String toActivityId, String fromActivityId, Intent intent) {
		intent.putExtra("from", fromActivityId);
		LocalActivityManager manager = WorkspaceActivity.group.getLocalActivityManager();
		Window subActivity = manager.startActivity(toActivityId, intent);
		View view = subActivity.getDecorView();
		// The workspace holds one page view at a time, so the previous page's view is removed
		// before the new one is added.
		WorkspaceActivity.workspace.removeAllViews();
		WorkspaceActivity.workspace.addView(view);
	}

	/**
	 * 返回打开本页面的页面, 找不到时返回首页
	 */
	@Override
	public void onBackPressed() {
		try {
			LocalActivityManager manager = WorkspaceActivity.group.getLocalActivityManager();
			String from = getIntent().getStringExtra("from");
			Log.d("back", "from is " + from);
			Activity fromActivity = manager.getActivity(from);
			Intent fromIntent = fromActivity.getIntent();
			startActivityInGroup(from, "", fromIntent);
		} catch (Exception e) {
			// Any failure lands on MainActivity, for example when no activity is registered under
			// the from id and fromActivity is null.
			startActivityInGroup("MainActivity", null, new Intent(this, MainActivity.class));
		}
	}
}
