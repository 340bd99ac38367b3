package com.adobe.acrobat.gui;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * An OrnamentList value: settable when built with an initial value, else computed by computeOrnamentList.
 */
public class VOrnamentList extends VValue {
	public VOrnamentList() {
	}

	public VOrnamentList(OrnamentList initialValue) {
		initializeSettable(initialValue);
	}

	protected OrnamentList computeOrnamentList(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeOrnamentList(requester));
	}

	public OrnamentList ornamentListValue(Requester requester) throws Exception {
		return (OrnamentList) getValue(requester);
	}

	public void setOrnamentListValue(Transaction transaction, OrnamentList newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
