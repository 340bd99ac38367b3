/*
 * A value holding a ByteArray: compute stores whatever computeByteArray returns, null unless a
 * subclass overrides it, and byteArrayValue casts the stored value back.
 */
package com.adobe.acrobat.bytearray;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.VValue;

/**
 * A ByteArray value, computed by computeByteArray.
 */
public class VByteArray extends VValue {
	protected ByteArray computeByteArray(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeByteArray(requester));
	}

	public ByteArray byteArrayValue(Requester requester) throws Exception {
		return (ByteArray) getValue(requester);
	}
}
