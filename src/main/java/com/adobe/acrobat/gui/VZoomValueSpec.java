/*
 * Holds a settable ZoomValueSpec value: the constructor seeds it, zoomValueSpecValue reads it back
 * cast to ZoomValueSpec, and the setter writes it within a transaction.
 */
package com.adobe.acrobat.gui;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A settable ZoomValueSpec value.
 */
public class VZoomValueSpec extends VValue {
	public VZoomValueSpec(ZoomValueSpec initialValue) {
		initializeSettable(initialValue);
	}

	public ZoomValueSpec zoomValueSpecValue(Requester requester) throws Exception {
		return (ZoomValueSpec) getValue(requester);
	}

	public void setZoomValueSpecValue(Transaction transaction, ZoomValueSpec newValue) throws WriteLockException {
		// A WriteLockException from setValue passes up to the caller.
		setValue(transaction, newValue);
	}
}
