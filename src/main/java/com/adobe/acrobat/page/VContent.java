/*
 * Holds a Content computed on demand: compute stores what computeContent returns, and that is
 * always null here unless a subclass overrides it.
 */
package com.adobe.acrobat.page;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.VValue;

/**
 * A Content value, computed by computeContent.
 */
public class VContent extends VValue {
	protected Content computeContent(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeContent(requester));
	}

	public Content contentValue(Requester requester) throws Exception {
		return (Content) getValue(requester);
	}
}
