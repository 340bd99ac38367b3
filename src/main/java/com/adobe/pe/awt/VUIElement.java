/*
 * Wraps a menu or toolbar entry as a computed value. compute stores what computeUIElement returns,
 * which is null unless a subclass overrides it, and uiElementValue casts it back.
 */
package com.adobe.pe.awt;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.VValue;

/**
 * A UIElement value, computed by computeUIElement.
 */
public class VUIElement extends VValue {
	protected UIElement computeUIElement(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeUIElement(requester));
	}

	public UIElement uiElementValue(Requester requester) throws Exception {
		return (UIElement) getValue(requester);
	}
}
