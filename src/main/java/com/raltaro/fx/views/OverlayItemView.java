/*
 * Renders a map marker image: it fills an inflated TextView with a balloon background, text and
 * colour, sizes and lays out the view without attaching it to a window, and draws it into a
 * bitmap. One instance can be reused, since each toDrawable call overwrites the previous text and
 * background.
 */
package com.raltaro.fx.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raltaro.fx.R;

/**
 * 地图标注: 在气球图片上写上文字, 画成一个Drawable
 */
public class OverlayItemView extends FrameLayout {

	private TextView textView;

	public OverlayItemView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.overlay_item_view, this);
		textView = (TextView) findViewById(R.id.text);
	}

	public Drawable toDrawable(int balloonResId, String text, int textColorResId) {
		textView.setBackgroundResource(balloonResId);
		textView.setText(text);
		textView.setTextColor(getResources().getColor(textColorResId));

		// UNSPECIFIED lets the view take whatever size its balloon and text ask for. layout must
		// follow, because draw uses the laid-out bounds, and the bitmap is made exactly that size.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		measure(spec, spec);
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

		Bitmap bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(),
				Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		return new BitmapDrawable(getResources(), bitmap);
	}
}
