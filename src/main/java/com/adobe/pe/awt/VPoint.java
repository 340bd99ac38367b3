package com.adobe.pe.awt;

import java.awt.Point;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A Point value: settable when built with an initial value, else computed by computePoint.
 */
public class VPoint extends VValue {
	public VPoint() {
	}

	public VPoint(Point initialValue) {
		initializeSettable(initialValue);
	}

	protected Point computePoint(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computePoint(requester));
	}

	public Point pointValue(Requester requester) throws Exception {
		return (Point) getValue(requester);
	}

	public void setPointValue(Transaction transaction, Point newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
