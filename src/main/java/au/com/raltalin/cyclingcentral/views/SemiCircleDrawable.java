/*
 * Draws a half disc by placing an oval twice the size of the bounds so that its centre lies on one
 * edge, then filling a 180-degree wedge of it that covers exactly the bounds. The oval rectangle
 * is reused on every draw instead of being allocated each time.
 */
package au.com.raltalin.cyclingcentral.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A half disc of one colour that fills its bounds; its round side faces the given direction and
 * its flat side lies on the opposite edge.
 */
public class SemiCircleDrawable extends Drawable {

	public enum Direction {
		LEFT, RIGHT, TOP, BOTTOM
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Direction direction;
	private final RectF oval = new RectF();

	public SemiCircleDrawable(int color, Direction direction) {
		this.direction = direction;
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		int w = b.width();
		int h = b.height();
		float start;
		switch (direction) {
		case LEFT:
			// For LEFT the oval reaches one width past the right edge, so its centre sits on that
			// edge; the arc starts at 90 (bottom, angles run clockwise) and sweeps through 180
			// (left) to 270 (top), so the round side faces left.
			oval.set(b.left, b.top, b.right + w, b.bottom);
			start = 90;
			break;
		case TOP:
			oval.set(b.left, b.top, b.right, b.bottom + h);
			start = 180;
			break;
		case BOTTOM:
			oval.set(b.left, b.top - h, b.right, b.bottom);
			start = 0;
			break;
		case RIGHT:
		default:
			oval.set(b.left - w, b.top, b.right, b.bottom);
			start = -90;
			break;
		}
		canvas.drawArc(oval, start, 180, true, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
