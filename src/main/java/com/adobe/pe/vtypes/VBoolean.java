/*
 * Boolean face of VValue: compute boxes computeBoolean's result into the stored value,
 * booleanValue unboxes it once getValue has brought it up to date, and setBooleanValue boxes a
 * change for the transaction.
 */
package com.adobe.pe.vtypes;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A boolean value: settable when built with an initial value, else computed by computeBoolean.
 */
public class VBoolean extends VValue {
	public VBoolean() {
	}

	public VBoolean(boolean initialValue) {
		initializeSettable(initialValue);
	}

	/**
	 * Default for subclasses that do not override it, so a plain computed VBoolean reads false.
	 */
	protected boolean computeBoolean(Requester requester) throws Exception {
		return false;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeBoolean(requester));
	}

	public boolean booleanValue(Requester requester) throws Exception {
		return (Boolean) getValue(requester);
	}

	public void setBooleanValue(Transaction transaction, boolean newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
