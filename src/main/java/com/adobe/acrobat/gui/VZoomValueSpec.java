package com.adobe.acrobat.gui;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A ZoomValueSpec value: settable when built with an initial value, else computed by computeZoomValueSpec.
 */
public class VZoomValueSpec extends VValue {
	public VZoomValueSpec() {
	}

	public VZoomValueSpec(ZoomValueSpec initialValue) {
		initializeSettable(initialValue);
	}

	protected ZoomValueSpec computeZoomValueSpec(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeZoomValueSpec(requester));
	}

	public ZoomValueSpec zoomValueSpecValue(Requester requester) throws Exception {
		return (ZoomValueSpec) getValue(requester);
	}

	public void setZoomValueSpecValue(Transaction transaction, ZoomValueSpec newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
