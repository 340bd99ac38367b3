package com.adobe.acrobat.vtypes;

import com.adobe.acrobat.sidecar.FloatPoint;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A FloatPoint value: settable when built with an initial value, else computed by computeFloatPoint.
 */
public class VFloatPoint extends VValue {
	public VFloatPoint() {
	}

	public VFloatPoint(FloatPoint initialValue) {
		initializeSettable(initialValue);
	}

	protected FloatPoint computeFloatPoint(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeFloatPoint(requester));
	}

	public FloatPoint floatPointValue(Requester requester) throws Exception {
		return (FloatPoint) getValue(requester);
	}

	public void setFloatPointValue(Transaction transaction, FloatPoint newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
