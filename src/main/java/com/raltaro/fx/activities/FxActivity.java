package com.raltaro.fx.activities;

import android.app.Activity;

/**
 * 所有页面的基类
 */
public class FxActivity extends Activity {
}
