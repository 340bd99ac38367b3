package com.adobe.acrobat.vtypes;

import com.adobe.acrobat.sidecar.FloatRect;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A FloatRect value: settable when built with an initial value, else computed by computeFloatRect.
 */
public class VFloatRect extends VValue {
	public VFloatRect() {
	}

	public VFloatRect(FloatRect initialValue) {
		initializeSettable(initialValue);
	}

	protected FloatRect computeFloatRect(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeFloatRect(requester));
	}

	public FloatRect floatRectValue(Requester requester) throws Exception {
		return (FloatRect) getValue(requester);
	}

	public void setFloatRectValue(Transaction transaction, FloatRect newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
