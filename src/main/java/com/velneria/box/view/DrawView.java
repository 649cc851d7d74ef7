/*
 * Builds one card bitmap in the constructor. It wraps the text into lines of at most TEXT_WIDTH
 * px, draws the photo and the lines on white, and saves the card as a file. onMeasure and onDraw
 * then only show that bitmap at its own size.
 */
package com.velneria.box.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.velneria.box.util.SharedConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 心情浮标：头像加心情文字画成一张卡片，显示出来，并存为
 * PATH_FEELING_IMAGE/feelingImg{tag}.png供AR浮标使用
 */
public class DrawView extends View {

	private static final int PHOTO = 80;
	private static final int PAD = 10;
	private static final int TEXT_WIDTH = 240;
	private static final int LINE_HEIGHT = 30;

	private Bitmap card;

	public DrawView(Activity context, Bitmap photo, String text, String tag) {
		super(context);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(24);
		List<String> lines = new ArrayList<String>();
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			// Breaks before the first character that would push the line past 240 px. An empty
			// line always takes at least one character.
			if (line.length() > 0 && paint.measureText(line.toString() + text.charAt(i)) > TEXT_WIDTH) {
				lines.add(line.toString());
				line.setLength(0);
			}
			line.append(text.charAt(i));
		}
		lines.add(line.toString());

		// The width is 80+240+30 = 350. The height is the taller of photo and text plus padding,
		// so 4 lines give max(80,120)+20 = 140.
		card = Bitmap.createBitmap(PHOTO + TEXT_WIDTH + 3 * PAD,
				Math.max(PHOTO, lines.size() * LINE_HEIGHT) + 2 * PAD, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(card);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(photo, null, new Rect(PAD, PAD, PAD + PHOTO, PAD + PHOTO), paint);
		paint.setColor(Color.DKGRAY);
		for (int i = 0; i < lines.size(); i++) {
			// Each baseline sits 6 px above the bottom of its 30 px slot.
			canvas.drawText(lines.get(i), 2 * PAD + PHOTO, PAD + (i + 1) * LINE_HEIGHT - 6, paint);
		}
		SharedConfig.saveBmp(card, SharedConfig.PATH_FEELING_IMAGE, "/feelingImg" + tag + ".png");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(card.getWidth(), card.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(card, 0, 0, null);
	}

}
