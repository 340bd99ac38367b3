package com.adobe.acrobat.util;

import com.adobe.acrobat.sidecar.AWTGraphics;
import com.adobe.acrobat.sidecar.AffineTransform;
import com.adobe.acrobat.sidecar.FloatRect;
import com.adobe.pe.painting.Painting;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A painting that draws in page space: paint sets up an AWTGraphics through the page-to-device
 * transform and calls draw. Nothing is drawn when the bounds (page space) miss the clip.
 */
public abstract class SidecarPainting extends Painting {
	private final AffineTransform transform;
	private final FloatRect bounds;
	private final boolean clip;
	private final boolean xor;

	/**
	 * clip: drawing is clipped to the bounds. xor: drawing is in XOR mode with black as the
	 * colour, so a fill inverts what is beneath it (a second fill restores it).
	 */
	public SidecarPainting(AffineTransform transform, FloatRect bounds, boolean clip, boolean xor) {
		this.transform = transform;
		this.bounds = bounds;
		this.clip = clip;
		this.xor = xor;
	}

	public abstract void draw(AWTGraphics g) throws Exception;

	public void paint(Graphics g) throws Exception {
		// Without a transform nothing is drawn.
		if (transform == null)
			return;
		// Null bounds means no clip test and no clipping.
		Rectangle dev = bounds == null ? null : bounds.transformRect(transform).toEnclosingRect();
		Rectangle gc = g.getClipBounds();
		// For this test the device bounds are widened by one pixel on each side. A graphics with
		// no clip always draws.
		if (dev != null && gc != null && !gc.intersects(dev.x - 1, dev.y - 1, dev.width + 2, dev.height + 2))
			return;
		// A copy, so the clip, colour, XOR mode and transform never reach the caller's g. It is
		// disposed in finally.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			if (clip && dev != null)
				g2.clipRect(dev.x, dev.y, dev.width, dev.height);
			if (xor) {
				g2.setColor(Color.black);
				g2.setXORMode(Color.white);
			}
			draw(new AWTGraphics(g2, transform));
		} finally {
			g2.dispose();
		}
	}
}
