/*
 * A Volley ImageLoader whose three overrides only forward to the superclass, so requests, caching
 * and batching behave exactly as in ImageLoader.
 */
package com.velneria.box.view;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public class MyImageLoader extends ImageLoader {
	
	public MyImageLoader(RequestQueue queue, ImageCache imageCache) {
		super(queue, imageCache);
	}
	
	@Override
	public ImageContainer get(String requestUrl, ImageListener listener,
			int maxWidth, int maxHeight) {
		
		return super.get(requestUrl, listener, maxWidth, maxHeight);
	}
	@Override
	public void setBatchedResponseDelay(int newBatchedResponseDelayMs) {
		super.setBatchedResponseDelay(newBatchedResponseDelayMs);
	}
	@Override
	public ImageContainer get(String requestUrl, ImageListener listener) {
		return super.get(requestUrl, listener);
	}
	
}
