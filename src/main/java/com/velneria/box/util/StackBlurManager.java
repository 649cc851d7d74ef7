/*
 * Blurs a bitmap with a box filter in two passes. blurRows averages each row and writes it
 * transposed, so the second pass blurs the original columns and transposes the pixels back.
 * process must run before returnBlurredImage, which returns null until then.
 */
package com.velneria.box.util;

import android.graphics.Bitmap;

/**
 * 图片模糊（横向、纵向各一次盒式模糊）
 */
public class StackBlurManager {

	private Bitmap image;
	private Bitmap result;

	public StackBlurManager(Bitmap image) {
		this.image = image;
	}

	public void process(int radius) {
		// no picture (e.g. no avatar file yet): nothing to blur
		if (image == null) {
			return;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		int[] pixels = new int[w * h];
		int[] turned = new int[w * h];
		image.getPixels(pixels, 0, w, 0, 0, w, h);
		blurRows(pixels, turned, w, h, radius);
		// Here the transposed array is h wide and w tall, so its rows are the original columns.
		blurRows(turned, pixels, h, w, radius);
		result = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	public Bitmap returnBlurredImage() {
		return result;
	}

	/**
	 * 对src（w x h）逐行求滑动平均，结果转置写入dst（h x w）
	 */
	private static void blurRows(int[] src, int[] dst, int w, int h, int radius) {
		int div = 2 * radius + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				// Positions left of 0 repeat the first pixel: for radius 2 the first window is
				// p0,p0,p0,p1,p2.
				int p = src[row + Math.min(Math.max(i, 0), w - 1)];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				dst[x * h + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
				// The pixel at x+radius+1 enters and the one at x-radius leaves, each clamped to
				// the row, so every sum keeps div pixels.
				int in = src[row + Math.min(x + radius + 1, w - 1)];
				int out = src[row + Math.max(x - radius, 0)];
				a += (in >>> 24) - (out >>> 24);
				r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}

}
