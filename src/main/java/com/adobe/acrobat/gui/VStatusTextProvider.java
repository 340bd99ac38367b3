/*
 * Holds a settable StatusTextProvider: the constructor seeds the value, statusTextProviderValue
 * reads it back cast to its type, and the setter writes it within a transaction.
 */
package com.adobe.acrobat.gui;

import com.adobe.pe.awt.StatusTextProvider;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A settable StatusTextProvider value.
 */
public class VStatusTextProvider extends VValue {
	public VStatusTextProvider(StatusTextProvider initialValue) {
		initializeSettable(initialValue);
	}

	public StatusTextProvider statusTextProviderValue(Requester requester) throws Exception {
		return (StatusTextProvider) getValue(requester);
	}

	/**
	 * A WriteLockException from setValue passes up to the caller.
	 */
	public void setStatusTextProviderValue(Transaction transaction, StatusTextProvider newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
