package com.adobe.acrobat.gui;

import java.awt.Frame;

/**
 * Small user interface helpers.
 */
public class GUIUtil {
	/**
	 * Shows a message in the error dialog and waits until it is closed.
	 */
	public static void alert(String message) {
		// No owner frame. Returns only after the dialog is closed, since ErrorDialog's constructor
		// waits.
		new ErrorDialog(null, message);
	}
}
