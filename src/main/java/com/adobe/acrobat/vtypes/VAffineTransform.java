package com.adobe.acrobat.vtypes;

import com.adobe.acrobat.sidecar.AffineTransform;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * An AffineTransform value: settable when built with an initial value, else computed by computeAffineTransform.
 */
public class VAffineTransform extends VValue {
	public VAffineTransform() {
	}

	public VAffineTransform(AffineTransform initialValue) {
		initializeSettable(initialValue);
	}

	protected AffineTransform computeAffineTransform(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeAffineTransform(requester));
	}

	public AffineTransform affineTransformValue(Requester requester) throws Exception {
		return (AffineTransform) getValue(requester);
	}

	public void setAffineTransformValue(Transaction transaction, AffineTransform newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
