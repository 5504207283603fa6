/*
 * Both static fields stay null until this onCreate has run, so code reading them must run after
 * application start-up.
 */
package com.galmefen.application;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The manifest's application. MapApplication starts location first; then the shared Volley queue
 * and the picture cache that VolleyImageLoader reads are made.
 */
public class MyApplication extends MapApplication {

	public static RequestQueue queue;
	public static LruCache<String, Bitmap> lruCache;

	@Override
	public void onCreate() {
		super.onCreate();
		queue = Volley.newRequestQueue(this);
		// An eighth of the heap, counted in bytes.
		lruCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Entries are sized by byte count, so the limit is in bytes; e.g. a 512 MB heap
				// gives a 64 MB cache.
				return value.getByteCount();
			}
		};
	}
}
