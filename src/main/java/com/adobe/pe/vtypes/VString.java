/*
 * String face of VValue: computeString fills it when computed, stringValue casts what getValue
 * returns once up to date, and setStringValue registers a change with the transaction.
 */
package com.adobe.pe.vtypes;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A String value: settable when built with an initial value, else computed by computeString.
 */
public class VString extends VValue {
	public VString() {
	}

	public VString(String initialValue) {
		initializeSettable(initialValue);
	}

	protected String computeString(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeString(requester));
	}

	public String stringValue(Requester requester) throws Exception {
		return (String) getValue(requester);
	}

	/**
	 * An equal string, even a distinct instance, makes the change a no-op, since isNoOp compares
	 * strings with equals.
	 */
	public void setStringValue(Transaction transaction, String newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
