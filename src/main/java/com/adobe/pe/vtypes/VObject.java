/*
 * Object face of VValue with no cast on reading: computeObject fills it when computed, and a
 * VObject built with an initial value is settable only through setObjectValue and a transaction.
 */
package com.adobe.pe.vtypes;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * An Object value: settable when built with an initial value, else computed by computeObject.
 */
public class VObject extends VValue {
	public VObject() {
	}

	public VObject(Object initialValue) {
		initializeSettable(initialValue);
	}

	protected Object computeObject(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeObject(requester));
	}

	public Object objectValue(Requester requester) throws Exception {
		return getValue(requester);
	}

	/**
	 * Equal but distinct objects of other kinds still count as a change, because isNoOp compares
	 * them by identity; only numbers, booleans and strings compare by equals.
	 */
	public void setObjectValue(Transaction transaction, Object newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
