/*
 * Holds an AffineTransform as a VValue: compute stores whatever computeAffineTransform returns
 * through setComputedValue, and affineTransformValue casts getValue's result back to
 * AffineTransform.
 */
package com.adobe.acrobat.vtypes;

import com.adobe.acrobat.sidecar.AffineTransform;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.VValue;

/**
 * An AffineTransform value, computed by computeAffineTransform.
 */
public class VAffineTransform extends VValue {
	/**
	 * Gives null unless a subclass overrides it.
	 */
	protected AffineTransform computeAffineTransform(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeAffineTransform(requester));
	}

	public AffineTransform affineTransformValue(Requester requester) throws Exception {
		return (AffineTransform) getValue(requester);
	}
}
