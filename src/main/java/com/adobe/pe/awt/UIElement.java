package com.adobe.pe.awt;

/**
 * An entry of a menu or toolbar: a verb, or a group of entries. The AWT menus and toolbars make
 * no use of its kind.
 */
public abstract class UIElement {
	/**
	 * The kind is not stored; no entry can report it.
	 */
	protected UIElement(int kind) {
	}
}
