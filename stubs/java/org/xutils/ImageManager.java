/*
 * Stand-in for xUtils 3's image loader (not served by any registry), a working replacement of
 * bind(ImageView, url, ImageOptions): the picture is downloaded and decoded off the main thread
 * (HttpURLConnection, BitmapFactory), scaled down to fit the options' size, given the options'
 * round corners, and set on the main thread. A later bind of the same view wins over an earlier
 * one that is still loading; a picture that fails to load leaves the view as it was.
 */
package org.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import org.xutils.image.ImageOptions;

/**
 * A final class in this stub, where xUtils 3 declares ImageManager as an interface with more bind
 * overloads and cache clearing.
 */
public final class ImageManager {

	private static final int TIMEOUT = 15000;

	/** The url each view was last bound to (read and written on the main thread only). */
	private final Map<ImageView, String> boundUrls = new WeakHashMap<ImageView, String>();

	ImageManager() {
	}

	public void bind(final ImageView view, final String url, final ImageOptions options) {
		boundUrls.put(view, url);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Nothing is cached: every bind downloads the picture again, whereas xUtils 3
				// keeps pictures in memory and disk caches.
				final Bitmap bitmap = load(url, options);
				if (bitmap == null) {
					return;
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(boundUrls.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Downloads and decodes the picture, then applies size and radius; null when it cannot be had.
	 */
	private static Bitmap load(String url, ImageOptions options) {
		byte[] data;
		try {
			data = download(url);
		} catch (IOException e) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return null;
		}
		bitmap = scaleToFit(bitmap, options.getWidth(), options.getHeight());
		if (options.getRadius() > 0) {
			bitmap = roundCorners(bitmap, options.getRadius());
		}
		return bitmap;
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() >= 300) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Shrinks the bitmap, keeping its proportions, until it fits maxWidth x maxHeight; a bitmap
	 * that already fits, or a size of 0, leaves it as it is.
	 */
	private static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
		if (maxWidth <= 0 || maxHeight <= 0) {
			return bitmap;
		}
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale >= 1f) {
			return bitmap;
		}
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Draws the bitmap through a BitmapShader into a rounded rectangle of the given corner radius;
	 * the corners outside it are transparent.
	 */
	private static Bitmap roundCorners(Bitmap bitmap, int radius) {
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius,
				paint);
		return out;
	}
}
