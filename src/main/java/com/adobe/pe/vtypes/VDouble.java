package com.adobe.pe.vtypes;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A double value: settable when built with an initial value, else computed by computeDouble.
 */
public class VDouble extends VValue {
	public VDouble() {
	}

	public VDouble(double initialValue) {
		initializeSettable(initialValue);
	}

	protected double computeDouble(Requester requester) throws Exception {
		return 0;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeDouble(requester));
	}

	public double doubleValue(Requester requester) throws Exception {
		return (Double) getValue(requester);
	}

	public void setDoubleValue(Transaction transaction, double newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
