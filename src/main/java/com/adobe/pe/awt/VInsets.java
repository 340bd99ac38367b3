/*
 * Holds an Insets as a settable value. insetsValue reads it for a requester, which records that
 * reader as a dependent, and setInsetsValue writes it within a transaction.
 */
package com.adobe.pe.awt;

import java.awt.Insets;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A settable Insets value.
 */
public class VInsets extends VValue {
	public VInsets(Insets initialValue) {
		initializeSettable(initialValue);
	}

	public Insets insetsValue(Requester requester) throws Exception {
		return (Insets) getValue(requester);
	}

	public void setInsetsValue(Transaction transaction, Insets newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
