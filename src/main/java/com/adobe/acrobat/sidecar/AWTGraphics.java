package com.adobe.acrobat.sidecar;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A Graphics2D whose coordinates are page space (points, y up), for drawing page-space shapes
 * such as highlights.
 */
public class AWTGraphics {
	private final Graphics2D g;

	/** g draws in device space; pageToDevice maps page space to it. g is changed in place. */
	public AWTGraphics(Graphics2D g, AffineTransform pageToDevice) {
		this.g = g;
		// This adds to g's current transform, so g must still be in device space. Each new
		// AWTGraphics on the same g stacks another mapping.
		g.transform(toAWT(pageToDevice));
	}

	/** The graphics, in page space. */
	public Graphics2D getGraphics2D() {
		return g;
	}

	/** Fills a page-space rectangle in the current colour. */
	public void fillRect(FloatRect r) {
		// Made upright so that width and height are not negative.
		FloatRect u = r.upright();
		g.fill(new Rectangle2D.Float(u.getxMin(), u.getyMin(), u.width(), u.height()));
	}

	/** The same matrix as a java.awt.geom.AffineTransform. */
	public static java.awt.geom.AffineTransform toAWT(AffineTransform m) {
		// java.awt takes (m00, m10, m01, m11, m02, m12), which is the same order as a b c d tx ty.
		return new java.awt.geom.AffineTransform(m.a, m.b, m.c, m.d, m.tx, m.ty);
	}
}
