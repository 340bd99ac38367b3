package com.adobe.acrobat.gui;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * An Ornament value: settable when built with an initial value, else computed by computeOrnament.
 */
public class VOrnament extends VValue {
	public VOrnament() {
	}

	public VOrnament(Ornament initialValue) {
		initializeSettable(initialValue);
	}

	protected Ornament computeOrnament(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeOrnament(requester));
	}

	public Ornament ornamentValue(Requester requester) throws Exception {
		return (Ornament) getValue(requester);
	}

	public void setOrnamentValue(Transaction transaction, Ornament newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
