package com.adobe.pe.awt;

/**
 * An entry of a menu or toolbar: a verb, or a group of entries. The kind is a number the builder
 * of the menu or toolbar may use.
 */
public abstract class UIElement {
	private int kind;

	protected UIElement(int kind) {
		this.kind = kind;
	}

	public int getKind() {
		return kind;
	}
}
