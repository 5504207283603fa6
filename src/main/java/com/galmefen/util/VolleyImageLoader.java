package com.galmefen.util;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.galmefen.application.MyApplication;

public class VolleyImageLoader {
	
	
	
	/**
	 * Volley's memory cache is served from the shared MyApplication.lruCache, keyed by the string
	 * Volley passes in.
	 */
	private ImageLoader.ImageCache cache = new ImageLoader.ImageCache() {
		
		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			MyApplication.lruCache.put(url, bitmap);
		}
		
		@Override
		public Bitmap getBitmap(String url) {
			// Each lookup prints the key twice to standard output.
			System.out.println("-----------------"+url);
			String u = url;
			System.out.println("25-----------------"+u);
			return MyApplication.lruCache.get(u);
		}
	};

	/**
	 * Field initializers run in order, so cache exists before this line, and MyApplication.queue
	 * must already be set when an instance is created.
	 */
	private ImageLoader loader = new ImageLoader(MyApplication.queue, cache);

	public ImageLoader getLoader() {
		return loader;
	}
}
