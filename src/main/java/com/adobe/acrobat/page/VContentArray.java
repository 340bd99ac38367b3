/*
 * Holds a ContentArray computed on demand: compute stores what computeContentArray returns, null
 * here, and contentArrayValue casts the stored value back to a ContentArray.
 */
package com.adobe.acrobat.page;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.VValue;

/**
 * A ContentArray value, computed by computeContentArray.
 */
public class VContentArray extends VValue {
	protected ContentArray computeContentArray(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeContentArray(requester));
	}

	public ContentArray contentArrayValue(Requester requester) throws Exception {
		return (ContentArray) getValue(requester);
	}
}
