package com.adobe.acrobat.sidecar;

import java.awt.Point;

/**
 * A mutable point with float coordinates.
 */
public class FloatPoint {
	/**
	 * Public and mutable: transformPoint writes into it.
	 */
	public float x, y;

	public FloatPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * The Point's int coordinates become floats.
	 */
	public FloatPoint(Point p) {
		this(p.x, p.y);
	}
}
