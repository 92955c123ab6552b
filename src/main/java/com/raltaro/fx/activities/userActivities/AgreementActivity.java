/*
 * Shows the bundled agreement page in the inherited web view, after the base onCreate has set up
 * the title and web view.
 */
package com.raltaro.fx.activities.userActivities;

import android.os.Bundle;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.WebViewActivity;

public class AgreementActivity extends WebViewActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tTitle.setText(getResources().getString(R.string.fx_agreement));
		webView.loadUrl("file:///android_asset/agreement.html");
	}

}
