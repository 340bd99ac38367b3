/*
 * Draws another painting value shifted up and left by two int values. computePainting reads all
 * three with this value as requester, so a change to any of them marks it for recomputing; the
 * painting it returns draws through a translated copy of the context and leaves the caller's
 * context untouched.
 */
package com.adobe.pe.painting;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.vtypes.VInt;

import java.awt.Graphics;

/**
 * A painting moved up and left by the given offsets, as a scrolled view shows it.
 */
public class VTranslatedPainting extends VPainting {
	private VPainting vPainting;
	private VInt vXOffset;
	private VInt vYOffset;

	public VTranslatedPainting(VPainting vPainting, VInt vXOffset, VInt vYOffset) {
		this.vPainting = vPainting;
		this.vXOffset = vXOffset;
		this.vYOffset = vYOffset;
	}

	protected Painting computePainting(Requester requester) throws Exception {
		final Painting painting = vPainting.paintingValue(requester);
		final int dx = vXOffset.intValue(requester);
		final int dy = vYOffset.intValue(requester);
		return new Painting() {
			public void paint(Graphics g) throws Exception {
				if (painting == null)
					return;
				Graphics moved = g.create();
				try {
					// Offsets are negated, so with dx 30 a point drawn at x 50 lands at x 20.
					moved.translate(-dx, -dy);
					painting.paint(moved);
				} finally {
					moved.dispose();
				}
			}
		};
	}
}
