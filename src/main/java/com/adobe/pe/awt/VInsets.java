package com.adobe.pe.awt;

import java.awt.Insets;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * An Insets value: settable when built with an initial value, else computed by computeInsets.
 */
public class VInsets extends VValue {
	public VInsets() {
	}

	public VInsets(Insets initialValue) {
		initializeSettable(initialValue);
	}

	protected Insets computeInsets(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeInsets(requester));
	}

	public Insets insetsValue(Requester requester) throws Exception {
		return (Insets) getValue(requester);
	}

	public void setInsetsValue(Transaction transaction, Insets newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
