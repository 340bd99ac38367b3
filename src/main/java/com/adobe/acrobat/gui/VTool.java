/*
 * Holds a settable Tool value: the constructor seeds it, toolValue reads it back cast to Tool, and
 * setToolValue writes it within a transaction.
 */
package com.adobe.acrobat.gui;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A settable Tool value.
 */
public class VTool extends VValue {
	public VTool(Tool initialValue) {
		initializeSettable(initialValue);
	}

	public Tool toolValue(Requester requester) throws Exception {
		return (Tool) getValue(requester);
	}

	public void setToolValue(Transaction transaction, Tool newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
