/*
 * Base page that inflates the web-view layout and wires the back button to finish. Subclasses use
 * the protected tTitle and webView fields after super.onCreate to show their own title and page.
 */
package com.raltaro.fx.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.raltaro.fx.R;

/**
 * 显示一个网页的页面, 子类设置标题和网页地址
 */
public class WebViewActivity extends FxActivity {

	protected TextView tTitle;
	protected WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement_page);
		tTitle = (TextView) findViewById(R.id.title);
		webView = (WebView) findViewById(R.id.webView);

		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
