package com.adobe.pe.painting;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.VValue;

/**
 * A Painting value: settable when built with an initial value, else computed by computePainting.
 */
public class VPainting extends VValue {
	public VPainting() {
	}

	/**
	 * Settable: computePainting is never called for this value.
	 */
	public VPainting(Painting initialValue) {
		initializeSettable(initialValue);
	}

	protected Painting computePainting(Requester requester) throws Exception {
		// The default computes no painting; PaintingChain and the translated painting draw nothing
		// for null.
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computePainting(requester));
	}

	public Painting paintingValue(Requester requester) throws Exception {
		return (Painting) getValue(requester);
	}
}
