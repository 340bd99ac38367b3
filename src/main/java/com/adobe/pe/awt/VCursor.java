package com.adobe.pe.awt;

import java.awt.Cursor;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A Cursor value: settable when built with an initial value, else computed by computeCursor.
 */
public class VCursor extends VValue {
	public VCursor() {
	}

	public VCursor(Cursor initialValue) {
		initializeSettable(initialValue);
	}

	protected Cursor computeCursor(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeCursor(requester));
	}

	public Cursor cursorValue(Requester requester) throws Exception {
		return (Cursor) getValue(requester);
	}

	public void setCursorValue(Transaction transaction, Cursor newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
