/*
 * Decodes the stream as a Movie and animates it by time in onDraw. If decoding fails, data is
 * shown as an ordinary bitmap, so stream and data must hold the same image.
 */
package com.velneria.box.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * 播放GIF动画；不是GIF时按普通图片显示
 */
public class PowerImageView extends ImageView {

	private Movie movie;
	private long movieStart;

	public PowerImageView(Context context, InputStream stream, byte[] data) {
		super(context);
		movie = Movie.decodeStream(stream);
		if (movie == null) {
			setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
		} else {
			// Movie只能画在软件层上
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
					resolveSize(movie.height(), heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		// The first drawn frame sets the start time, so playback begins when the view is first
		// shown.
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		// Elapsed time modulo duration loops the animation: 2500 ms into a 1000 ms GIF shows time
		// 500.
		movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
		movie.draw(canvas, 0, 0);
		// A zero duration means a still image, drawn without asking for redraws.
		if (duration > 0) {
			invalidate();
		}
	}

}
