/*
 * Loads one image per call on a new thread, then posts exactly one callback to the main thread:
 * onImageLoad with the drawable, or onError. The caller's t value is handed back unchanged, so the
 * listener can tell which request answered.
 */
package com.raltaro.fx.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程下载图片, 下载结果在UI线程上交给监听器
 */
public class SyncImageLoader {

	/* 连接超时(毫秒) */
	private static final int CONNECT_TIMEOUT = 10000;
	/* 读取超时(毫秒) */
	private static final int READ_TIMEOUT = 20000;

	private Handler handler = new Handler(Looper.getMainLooper());

	public interface OnImageLoadListener {
		public void onImageLoad(Integer t, Drawable drawable);

		public void onError(Integer t);
	}

	public void loadImage(final Integer t, final String imageUrl,
			final OnImageLoadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = null;
				// Every exception is caught here, not only I/O, so a bad url still reaches onError
				// instead of ending the thread silently.
				try {
					drawable = loadImageFromUrl(imageUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Drawable result = drawable;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// createFromStream returns null for data it can't decode, and that case
						// also lands in onError.
						if (result != null) {
							listener.onImageLoad(t, result);
						} else {
							listener.onError(t);
						}
					}
				});
			}
		}).start();
	}

	private static Drawable loadImageFromUrl(String imageUrl) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		InputStream in = conn.getInputStream();
		try {
			return Drawable.createFromStream(in, "src");
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
