package com.adobe.acrobat.bytearray;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A ByteArray value: settable when built with an initial value, else computed by computeByteArray.
 */
public class VByteArray extends VValue {
	public VByteArray() {
	}

	public VByteArray(ByteArray initialValue) {
		initializeSettable(initialValue);
	}

	protected ByteArray computeByteArray(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeByteArray(requester));
	}

	public ByteArray byteArrayValue(Requester requester) throws Exception {
		return (ByteArray) getValue(requester);
	}

	public void setByteArrayValue(Transaction transaction, ByteArray newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
