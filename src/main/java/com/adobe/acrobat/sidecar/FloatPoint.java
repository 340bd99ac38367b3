package com.adobe.acrobat.sidecar;

import java.awt.Point;

/**
 * A mutable point with float coordinates.
 */
public class FloatPoint {
	public float x, y;

	public FloatPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public FloatPoint(Point p) {
		this(p.x, p.y);
	}

	/** A new point mapped by m's linear part only (scale, rotation, skew; no translation). */
	public FloatPoint deltaTransform(AffineTransform m) {
		return new FloatPoint(m.a*x + m.c*y, m.b*x + m.d*y);
	}
}
