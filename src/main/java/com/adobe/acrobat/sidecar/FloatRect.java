package com.adobe.acrobat.sidecar;

import java.awt.Rectangle;

/**
 * An immutable rectangle given by two corners (xMin, yMin) and (xMax, yMax). The corners are
 * kept as given; upright() puts the smaller coordinates first. union and intersect expect
 * upright rectangles.
 */
public class FloatRect {
	/**
	 * The corners need not be ordered; width and height are negative when they are not.
	 */
	private final float xMin, yMin, xMax, yMax;

	public FloatRect(float xMin, float yMin, float xMax, float yMax) {
		this.xMin = xMin;
		this.yMin = yMin;
		this.xMax = xMax;
		this.yMax = yMax;
	}

	public FloatRect(FloatPoint p1, FloatPoint p2) {
		this(p1.x, p1.y, p2.x, p2.y);
	}

	public FloatRect(Rectangle r) {
		// The AWT x, y, width and height become two corners.
		this(r.x, r.y, r.x + r.width, r.y + r.height);
	}

	public float getxMin() { return xMin; }
	public float getyMin() { return yMin; }
	public float getxMax() { return xMax; }
	public float getyMax() { return yMax; }

	public float width() {
		return xMax - xMin;
	}

	public float height() {
		return yMax - yMin;
	}

	public FloatRect upright() {
		return new FloatRect(Math.min(xMin, xMax), Math.min(yMin, yMax),
							 Math.max(xMin, xMax), Math.max(yMin, yMax));
	}

	/** The upright bounds of the four corners mapped through m. */
	public FloatRect transformRect(AffineTransform m) {
		// All four corners are mapped because a rotation or skew can move any of them to an
		// extreme. Example: (0 0 10 5) through (0 1 -1 0 0 0) gives (-5 0 0 10).
		float[] xs = {xMin, xMax, xMin, xMax};
		float[] ys = {yMin, yMin, yMax, yMax};
		float x0 = Float.POSITIVE_INFINITY, y0 = x0, x1 = Float.NEGATIVE_INFINITY, y1 = x1;
		for (int i = 0; i < 4; i++) {
			float x = m.a*xs[i] + m.c*ys[i] + m.tx;
			float y = m.b*xs[i] + m.d*ys[i] + m.ty;
			x0 = Math.min(x0, x);
			x1 = Math.max(x1, x);
			y0 = Math.min(y0, y);
			y1 = Math.max(y1, y);
		}
		return new FloatRect(x0, y0, x1, y1);
	}

	/**
	 * r must not be null.
	 */
	public FloatRect union(FloatRect r) {
		return new FloatRect(Math.min(xMin, r.xMin), Math.min(yMin, r.yMin),
							 Math.max(xMax, r.xMax), Math.max(yMax, r.yMax));
	}

	/** The common part, or null when the rectangles do not meet. */
	public FloatRect intersect(FloatRect r) {
		float x0 = Math.max(xMin, r.xMin), y0 = Math.max(yMin, r.yMin);
		float x1 = Math.min(xMax, r.xMax), y1 = Math.min(yMax, r.yMax);
		// Rectangles that only touch give a zero-width or zero-height rectangle, not null.
		if (x0 > x1 || y0 > y1)
			return null;
		return new FloatRect(x0, y0, x1, y1);
	}

	/** The rectangle with each corner rounded to the nearest pixel. */
	public Rectangle toRect() {
		// Width comes from the rounded corners: xMin 0.6 and xMax 1.4 give x 1 and width 0.
		int x = Math.round(xMin), y = Math.round(yMin);
		return new Rectangle(x, y, Math.round(xMax) - x, Math.round(yMax) - y);
	}

	/** The smallest pixel rectangle that covers this one. */
	public Rectangle toEnclosingRect() {
		// The same xMin 0.6 and xMax 1.4 give x 0 and width 2.
		int x = (int)Math.floor(xMin), y = (int)Math.floor(yMin);
		return new Rectangle(x, y, (int)Math.ceil(xMax) - x, (int)Math.ceil(yMax) - y);
	}
}
