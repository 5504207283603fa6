/*
 * Two separate jobs. onDraw clips every draw of the ImageView to a centred circle. The static
 * getImage fetches and decodes a bitmap over HTTP with connect and read timeouts.
 */
package com.galmefen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ImageView drawn round: the picture is clipped to the largest circle centred in the view.
 */
public class RoundImageView extends ImageView {

	private final Path clip = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		clip.reset();
		// The radius is half the smaller side: a 200 by 100 view shows a 100-wide circle in its
		// middle.
		clip.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// save and restore limit the clip to this draw, so later drawing on the canvas isn't
		// clipped.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}

	/**
	 * Downloads and decodes the picture at url. It blocks, so it must run off the main thread.
	 * Returns null when the download or the decoding fails.
	 */
	public static Bitmap getImage(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 5 s to connect and 10 s per read; a timeout surfaces as an IOException and gives
			// null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			// Any status other than 200, redirects included, gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// decodeStream itself returns null when the data isn't a decodable image.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early return and exceptions.
				conn.disconnect();
			}
		}
	}
}
