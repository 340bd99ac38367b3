package com.adobe.pe.awt;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A UIElement value: settable when built with an initial value, else computed by computeUIElement.
 */
public class VUIElement extends VValue {
	public VUIElement() {
	}

	public VUIElement(UIElement initialValue) {
		initializeSettable(initialValue);
	}

	protected UIElement computeUIElement(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeUIElement(requester));
	}

	public UIElement uiElementValue(Requester requester) throws Exception {
		return (UIElement) getValue(requester);
	}

	public void setUIElementValue(Transaction transaction, UIElement newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
