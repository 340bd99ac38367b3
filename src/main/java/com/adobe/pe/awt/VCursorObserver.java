/*
 * Sets a component's cursor from a cursor value when its strobe first calls change, and again each
 * time that value changes while the strobe is active.
 */
package com.adobe.pe.awt;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VObserver;
import com.adobe.pe.notify.VStrobe;

import java.awt.Component;
import java.awt.Cursor;

/**
 * Keeps a component's cursor that of a cursor value (the default cursor for null), while active.
 */
public class VCursorObserver implements VObserver, StrobeContainer {
	private Component component;
	private VCursor vCursor;
	private VStrobe strobe = new VStrobe(this);

	public VCursorObserver(Component component, VCursor vCursor) {
		this.component = component;
		this.vCursor = vCursor;
	}

	/**
	 * Reading with the strobe as requester makes it a dependent, so a change to the cursor value
	 * calls this again.
	 */
	public void change(Requester requester) throws Exception {
		Cursor cursor = vCursor.cursorValue(requester);
		// A null cursor falls back to the default cursor.
		component.setCursor(cursor != null ? cursor : Cursor.getDefaultCursor());
	}

	public void setStrobeActive(Transaction transaction, boolean active) {
		strobe.setActive(transaction, active);
	}
}
