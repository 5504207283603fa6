/*
 * Binds a url to the round image view. setImageUrl cancels any earlier request, shows the
 * placeholder taken from android:src at construction, and asks the Volley loader for the new url.
 * The loader is created on first use and then kept. The current container is kept only so the next
 * call can cancel it.
 */
package com.galmefen.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.galmefen.util.VolleyImageLoader;

/**
 * Round ImageView that loads its picture from a url through the app's cached Volley loader.
 * The picture given in the layout (android:src) is the placeholder shown until the download
 * arrives, and the one kept when the url is empty or the download fails.
 */
public class Myroundcacheimageview extends RoundImageView {

	private final Drawable placeholder;
	private ImageLoader loader;
	private ImageContainer current;

	public Myroundcacheimageview(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read after the super constructor has applied android:src; it is null when the layout
		// gives none.
		placeholder = getDrawable();
	}

	/**
	 * Shows the placeholder, then the picture at url once loaded. A request still running for
	 * an earlier url is cancelled, so a recycled list row never gets the previous row's picture.
	 * Must be called on the main thread.
	 */
	public void setImageUrl(String url) {
		if (current != null) {
			current.cancelRequest();
			current = null;
		}
		setImageDrawable(placeholder);
		// TextUtils.isEmpty covers both null and "", and both leave only the placeholder.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (loader == null) {
			loader = new VolleyImageLoader().getLoader();
		}
		current = loader.get(url, new ImageListener() {

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				// Volley can call onResponse at once with a null bitmap when the image isn't
				// cached, and then again with the bitmap. The null call keeps the placeholder.
				if (response.getBitmap() != null) {
					setImageBitmap(response.getBitmap());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// 下载失败，保留占位图
			}
		});
	}
}
