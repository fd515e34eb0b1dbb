/*
 * Paints a bitmap as a circle. A clamped BitmapShader carries the bitmap, onBoundsChange rescales
 * that shader to the current bounds, and draw fills the largest centred circle with it.
 */
package com.misavio.fakecallprank2;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A round avatar: the bitmap scaled to the bounds and clipped to the circle that fits them.
 */
public class CircleDrawable extends Drawable {

	private final Bitmap bitmap;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		Matrix matrix = new Matrix();
		// Each axis is scaled on its own, so a non-square bitmap is stretched; a 100×50 bitmap in
		// 200×200 bounds scales by 2 horizontally and 4 vertically.
		matrix.setScale(bounds.width() / (float) bitmap.getWidth(),
				bounds.height() / (float) bitmap.getHeight());
		// The shader works in canvas coordinates, so the bounds' offset is added after scaling.
		matrix.postTranslate(bounds.left, bounds.top);
		paint.getShader().setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
				Math.min(bounds.width(), bounds.height()) / 2f, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// The area outside the circle stays unpainted, so the result is never fully opaque.
		return PixelFormat.TRANSLUCENT;
	}
}
