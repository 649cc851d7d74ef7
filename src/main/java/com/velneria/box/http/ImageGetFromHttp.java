/*
 * Downloads and decodes one image per call, using a fresh HttpInvoker built with an empty token,
 * so no authId is added.
 */
package com.velneria.box.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * 类说明：从网络下载图片
 */
public class ImageGetFromHttp {

	/**
	 * 下载失败时返回 null
	 */
	public static Bitmap downloadBitmap(String url) {
		HttpInvoker httpInvoker = new HttpInvoker("");
		try {
			HttpResponse response = httpInvoker.doHttpGet(url);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return BitmapFactory.decodeStream(response.getEntity().getContent());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The client is closed on every path, after decoding has read the stream.
			httpInvoker.close();
		}
		return null;
	}

}
