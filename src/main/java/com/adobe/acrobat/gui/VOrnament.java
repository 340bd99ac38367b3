/*
 * Holds an Ornament value: compute stores whatever computeOrnament returns, and ornamentValue
 * casts the stored value back.
 */
package com.adobe.acrobat.gui;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * An Ornament value, computed by computeOrnament; a settable subclass sets it through setOrnamentValue.
 */
public class VOrnament extends VValue {
	/**
	 * Returns null here, so a subclass that does not override it computes a null ornament.
	 */
	protected Ornament computeOrnament(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeOrnament(requester));
	}

	public Ornament ornamentValue(Requester requester) throws Exception {
		return (Ornament) getValue(requester);
	}

	public void setOrnamentValue(Transaction transaction, Ornament newValue) throws WriteLockException {
		// Writes through the given transaction, and a WriteLockException passes up to the caller.
		setValue(transaction, newValue);
	}
}
