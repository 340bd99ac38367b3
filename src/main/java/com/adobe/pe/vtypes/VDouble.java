/*
 * Settable-only double: the sole constructor takes an initial value, so it is never computed;
 * doubleValue unboxes the stored Double and setDoubleValue boxes a transaction change.
 */
package com.adobe.pe.vtypes;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A settable double value.
 */
public class VDouble extends VValue {
	public VDouble(double initialValue) {
		initializeSettable(initialValue);
	}

	public double doubleValue(Requester requester) throws Exception {
		return (Double) getValue(requester);
	}

	public void setDoubleValue(Transaction transaction, double newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
