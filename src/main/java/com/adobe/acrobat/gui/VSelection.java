package com.adobe.acrobat.gui;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A Selection value: settable when built with an initial value, else computed by computeSelection.
 */
public class VSelection extends VValue {
	public VSelection() {
	}

	public VSelection(Selection initialValue) {
		initializeSettable(initialValue);
	}

	protected Selection computeSelection(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeSelection(requester));
	}

	public Selection selectionValue(Requester requester) throws Exception {
		return (Selection) getValue(requester);
	}

	public void setSelectionValue(Transaction transaction, Selection newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
