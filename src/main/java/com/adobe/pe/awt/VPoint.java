/*
 * Holds a Point as a settable value that starts at the given point and changes only within a
 * transaction, through setPointValue.
 */
package com.adobe.pe.awt;

import java.awt.Point;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A settable Point value.
 */
public class VPoint extends VValue {
	public VPoint(Point initialValue) {
		initializeSettable(initialValue);
	}

	public void setPointValue(Transaction transaction, Point newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
