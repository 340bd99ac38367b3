package com.adobe.pe.awt;

import java.awt.Rectangle;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.VValue;

/**
 * A Rectangle value: settable when built with an initial value, else computed by computeRectangle.
 */
public class VRectangle extends VValue {
	/**
	 * The computed form: the value comes from computeRectangle.
	 */
	public VRectangle() {
	}

	/**
	 * The settable form; no typed setter is declared here.
	 */
	public VRectangle(Rectangle initialValue) {
		initializeSettable(initialValue);
	}

	protected Rectangle computeRectangle(Requester requester) throws Exception {
		// Null unless overridden.
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeRectangle(requester));
	}

	public Rectangle rectangleValue(Requester requester) throws Exception {
		return (Rectangle) getValue(requester);
	}
}
