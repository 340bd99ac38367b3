/*
 * Holds a settable Selection value: the constructor seeds it, selectionValue reads it back, and
 * setSelectionValue writes it within a transaction.
 */
package com.adobe.acrobat.gui;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A settable Selection value.
 */
public class VSelection extends VValue {
	public VSelection(Selection initialValue) {
		initializeSettable(initialValue);
	}

	public Selection selectionValue(Requester requester) throws Exception {
		// The cast throws if a value of another type was stored.
		return (Selection) getValue(requester);
	}

	public void setSelectionValue(Transaction transaction, Selection newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
