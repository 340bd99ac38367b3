/*
 * Holds an OrnamentList value: compute stores what computeOrnamentList returns, and
 * ornamentListValue casts it back.
 */
package com.adobe.acrobat.gui;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.VValue;

/**
 * An OrnamentList value, computed by computeOrnamentList.
 */
public class VOrnamentList extends VValue {
	/**
	 * Null unless a subclass overrides it.
	 */
	protected OrnamentList computeOrnamentList(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeOrnamentList(requester));
	}

	public OrnamentList ornamentListValue(Requester requester) throws Exception {
		return (OrnamentList) getValue(requester);
	}
}
