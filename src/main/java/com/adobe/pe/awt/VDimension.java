/*
 * Holds a Dimension as a value that is either settable, when built with an initial value, or
 * computed by computeDimension, which returns null unless overridden. Readers use dimensionValue,
 * and writers change the value inside a transaction.
 */
package com.adobe.pe.awt;

import java.awt.Dimension;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A Dimension value: settable when built with an initial value, else computed by computeDimension.
 */
public class VDimension extends VValue {
	public VDimension() {
	}

	public VDimension(Dimension initialValue) {
		initializeSettable(initialValue);
	}

	/**
	 * Builds the initial Dimension from the two sizes, so the value starts settable; (200, 100)
	 * starts 200 wide and 100 high.
	 */
	public VDimension(int width, int height) {
		this(new Dimension(width, height));
	}

	protected Dimension computeDimension(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeDimension(requester));
	}

	public Dimension dimensionValue(Requester requester) throws Exception {
		return (Dimension) getValue(requester);
	}

	public void setDimensionValue(Transaction transaction, Dimension newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
