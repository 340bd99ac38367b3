/*
 * Wraps a Cursor as a computed value: compute stores what computeCursor returns, which is null
 * unless a subclass overrides it.
 */
package com.adobe.pe.awt;

import java.awt.Cursor;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.VValue;

/**
 * A Cursor value, computed by computeCursor.
 */
public class VCursor extends VValue {
	protected Cursor computeCursor(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeCursor(requester));
	}

	public Cursor cursorValue(Requester requester) throws Exception {
		return (Cursor) getValue(requester);
	}
}
