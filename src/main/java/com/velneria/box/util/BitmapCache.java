/*
 * Keeps decoded bitmaps in memory, keyed by URL, for Volley's ImageLoader, and drops the least
 * recently used first.
 */
package com.velneria.box.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley图片内存缓存
 */
public class BitmapCache implements ImageLoader.ImageCache {

	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counts the pixel bytes against the 10 MiB limit. For example, a 100x100 ARGB_8888
			// bitmap costs 400*100 = 40000.
			return value.getRowBytes() * value.getHeight();
		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}

}
