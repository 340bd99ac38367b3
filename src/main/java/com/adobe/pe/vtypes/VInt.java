/*
 * Int face of VValue: computeInt's result is stored boxed when the value is computed, intValue
 * unboxes it after getValue brings it up to date, and setIntValue registers a boxed change with
 * the transaction.
 */
package com.adobe.pe.vtypes;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * An int value: settable when built with an initial value, else computed by computeInt.
 */
public class VInt extends VValue {
	public VInt() {
	}

	public VInt(int initialValue) {
		initializeSettable(initialValue);
	}

	/**
	 * Default for subclasses that do not override it, so a plain computed VInt reads 0.
	 */
	protected int computeInt(Requester requester) throws Exception {
		return 0;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeInt(requester));
	}

	public int intValue(Requester requester) throws Exception {
		return (Integer) getValue(requester);
	}

	public void setIntValue(Transaction transaction, int newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
