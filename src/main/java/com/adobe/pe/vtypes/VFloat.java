/*
 * Float face of VValue: computed through computeFloat unless built with an initial value, read
 * back by unboxing the stored Float after getValue brings it up to date.
 */
package com.adobe.pe.vtypes;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A float value: settable when built with an initial value, else computed by computeFloat.
 */
public class VFloat extends VValue {
	public VFloat() {
	}

	public VFloat(float initialValue) {
		initializeSettable(initialValue);
	}

	protected float computeFloat(Requester requester) throws Exception {
		return 0;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeFloat(requester));
	}

	public float floatValue(Requester requester) throws Exception {
		return (Float) getValue(requester);
	}

	/**
	 * Setting the float already held yields a change whose isNoOp is true, since boxed numbers
	 * compare by equals.
	 */
	public void setFloatValue(Transaction transaction, float newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
