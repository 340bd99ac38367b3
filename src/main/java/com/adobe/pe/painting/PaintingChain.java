package com.adobe.pe.painting;

import java.awt.Graphics;

/**
 * Draws the second painting, then the first on top of it. Either may be null.
 */
public class PaintingChain extends Painting {
	private Painting top;
	private Painting bottom;

	public PaintingChain(Painting top, Painting bottom) {
		this.top = top;
		this.bottom = bottom;
	}

	public void paint(Graphics g) throws Exception {
		// Bottom first, so the top painting covers it where the two overlap.
		if (bottom != null)
			bottom.paint(g);
		if (top != null)
			top.paint(g);
	}
}
