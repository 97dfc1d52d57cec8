/*
 * Test helper: draws a view once and keeps what it drew, the texts, the bitmaps' places and the
 * yellow lines, so that a test reads the screen as a person would.
 */
package com.norroNor.Program;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

class RecordingCanvas extends Canvas {
	final List<String> texts = new ArrayList<String>();
	final List<Rect> bitmaps = new ArrayList<Rect>();
	final List<float[]> yellowLines = new ArrayList<float[]>();

	RecordingCanvas(View view) {
		super(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
		view.draw(this);
	}

	@Override
	public void drawText(String text, float x, float y, Paint paint) {
		texts.add(text);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
		bitmaps.add(new Rect(dst));
	}

	@Override
	public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
		if (paint.getColor() == Color.YELLOW)
			yellowLines.add(new float[] { startX, startY, stopX, stopY });
	}
}
