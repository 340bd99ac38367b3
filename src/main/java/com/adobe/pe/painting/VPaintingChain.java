package com.adobe.pe.painting;

import com.adobe.pe.notify.Requester;

/**
 * The chain of two paintings, the first drawn on top of the second.
 */
public class VPaintingChain extends VPainting {
	private VPainting top;
	private VPainting bottom;

	public VPaintingChain(VPainting top, VPainting bottom) {
		this.top = top;
		this.bottom = bottom;
	}

	protected Painting computePainting(Requester requester) throws Exception {
		// Reads through the chain itself, so a change to either part invalidates it. Both parts
		// must be non-null; their paintings may be null.
		return new PaintingChain(top.paintingValue(requester), bottom.paintingValue(requester));
	}
}
