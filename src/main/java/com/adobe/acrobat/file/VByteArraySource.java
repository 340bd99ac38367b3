package com.adobe.acrobat.file;

import com.adobe.acrobat.bytearray.ByteArray;
import com.adobe.acrobat.bytearray.VByteArray;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.VValue;

/**
 * A ByteArraySource value: settable when built with an initial value, else computed by computeByteArraySource.
 */
public class VByteArraySource extends VValue {
	private VByteArray vByteArray;

	public VByteArraySource() {
	}

	public VByteArraySource(ByteArraySource initialValue) {
		// Giving an initial value makes it settable; without one, it is computed.
		initializeSettable(initialValue);
	}

	protected ByteArraySource computeByteArraySource(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeByteArraySource(requester));
	}

	public ByteArraySource byteArraySourceValue(Requester requester) throws Exception {
		return (ByteArraySource) getValue(requester);
	}

	/** The bytes of the current source, read once per source; null without a source. */
	public VByteArray getVByteArray() {
		// Made on first use and kept, so every caller shares the same VByteArray.
		if (vByteArray == null)
			vByteArray = new VByteArray() {
				protected ByteArray computeByteArray(Requester requester) throws Exception {
					ByteArraySource source = byteArraySourceValue(requester);
					// A failed read throws out of the compute.
					return source == null ? null : source.getByteArray();
				}
			};
		return vByteArray;
	}
}
