package com.adobe.pe.vtypes;

import com.adobe.pe.util.StreamFactory;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A StreamFactory value: settable when built with an initial value, else computed by computeStreamFactory.
 */
public class VStreamFactory extends VValue {
	public VStreamFactory() {
	}

	public VStreamFactory(StreamFactory initialValue) {
		initializeSettable(initialValue);
	}

	protected StreamFactory computeStreamFactory(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeStreamFactory(requester));
	}

	public StreamFactory streamFactoryValue(Requester requester) throws Exception {
		return (StreamFactory) getValue(requester);
	}

	public void setStreamFactoryValue(Transaction transaction, StreamFactory newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
