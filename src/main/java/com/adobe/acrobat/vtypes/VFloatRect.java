/*
 * Holds a FloatRect as a VValue: compute stores computeFloatRect's result through
 * setComputedValue, and floatRectValue casts getValue's result back.
 */
package com.adobe.acrobat.vtypes;

import com.adobe.acrobat.sidecar.FloatRect;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.VValue;

/**
 * A FloatRect value, computed by computeFloatRect.
 */
public class VFloatRect extends VValue {
	/**
	 * Gives null unless a subclass overrides it.
	 */
	protected FloatRect computeFloatRect(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeFloatRect(requester));
	}

	public FloatRect floatRectValue(Requester requester) throws Exception {
		return (FloatRect) getValue(requester);
	}
}
