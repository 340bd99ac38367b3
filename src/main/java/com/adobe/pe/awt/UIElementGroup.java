/*
 * Keeps child entries in the order they were added, so a menu or toolbar can walk them by index.
 */
package com.adobe.pe.awt;

import java.util.Vector;

/**
 * An ordered group of entries.
 */
public class UIElementGroup extends UIElement {
	private Vector elements = new Vector();

	public UIElementGroup(int kind) {
		super(kind);
	}

	public void addUIElement(UIElement element) {
		elements.addElement(element);
	}

	public int size() {
		return elements.size();
	}

	/**
	 * Valid indexes run from 0 to size() - 1; Vector.elementAt throws for any other index.
	 */
	public UIElement elementAt(int i) {
		return (UIElement) elements.elementAt(i);
	}
}
