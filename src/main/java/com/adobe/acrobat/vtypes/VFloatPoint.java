/*
 * Holds a FloatPoint as a VValue: compute stores computeFloatPoint's result through
 * setComputedValue, and floatPointValue casts getValue's result back.
 */
package com.adobe.acrobat.vtypes;

import com.adobe.acrobat.sidecar.FloatPoint;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.VValue;

/**
 * A FloatPoint value, computed by computeFloatPoint.
 */
public class VFloatPoint extends VValue {
	/**
	 * Gives null unless a subclass overrides it.
	 */
	protected FloatPoint computeFloatPoint(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeFloatPoint(requester));
	}

	public FloatPoint floatPointValue(Requester requester) throws Exception {
		return (FloatPoint) getValue(requester);
	}
}
