/*
 * Computed StreamFactory value: it offers no settable constructor and no setter, so reads run
 * computeStreamFactory, which yields null unless a subclass overrides it, and streamFactoryValue
 * casts the stored result.
 */
package com.adobe.pe.vtypes;

import com.adobe.pe.util.StreamFactory;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.VValue;

/**
 * A StreamFactory value, computed by computeStreamFactory.
 */
public class VStreamFactory extends VValue {
	protected StreamFactory computeStreamFactory(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeStreamFactory(requester));
	}

	public StreamFactory streamFactoryValue(Requester requester) throws Exception {
		return (StreamFactory) getValue(requester);
	}
}
