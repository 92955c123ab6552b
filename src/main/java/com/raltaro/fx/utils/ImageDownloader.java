/*
 * Starts one thread per request to fetch and decode an image, then hands the bitmap to the main
 * thread through a Handler. The requests map and the posted check work together, so a view that
 * asked for several urls keeps only the newest one's image.
 */
package com.raltaro.fx.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 在后台线程下载图片并显示到ImageView上
 */
public class ImageDownloader {

	public enum Mode {
		/* 只显示ImageView最后一次请求的图片 */
		CORRECT
	}

	/* 连接超时(毫秒) */
	private static final int CONNECT_TIMEOUT = 10000;
	/* 读取超时(毫秒) */
	private static final int READ_TIMEOUT = 20000;

	private Mode mode = Mode.CORRECT;
	private Handler handler = new Handler(Looper.getMainLooper());
	/* 每个ImageView最后一次请求的地址 */
	private Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void download(final String url, final ImageView imageView) {
		// The url is recorded before the thread starts, so a later call for the same view replaces
		// it before an older download can finish. Example: a view asks for A, then B, and A
		// arrives last; the map holds B, so A is dropped. WeakHashMap lets the entry go once the
		// view is collected.
		requests.put(imageView, url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Bitmap bitmap = downloadBitmap(url);
					// A null bitmap, from a body BitmapFactory can't decode, leaves the view
					// unchanged.
					if (bitmap == null) {
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							// 列表中的ImageView会被复用, 只显示它最后一次请求的图片
							if (mode == Mode.CORRECT && !url.equals(requests.get(imageView))) {
								return;
							}
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					// On I/O failure the view keeps whatever it showed; there is no retry.
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static Bitmap downloadBitmap(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		InputStream in = conn.getInputStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
