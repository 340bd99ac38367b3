package com.adobe.pe.util;

import java.awt.Component;
import java.awt.Frame;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helpers of the framework's user interface.
 */
public class PEUtil {
	private static ResourceBundle strings;

	/**
	 * The frame that holds the component, or null.
	 */
	public static Frame getFrame(Component component) {
		// Walks up the parents; null when the component is null or no ancestor is a Frame.
		while (component != null && !(component instanceof Frame))
			component = component.getParent();
		return (Frame) component;
	}

	/**
	 * A string of the framework's user interface, from PEStrings.properties; the key itself when
	 * there is none.
	 */
	public static String getString(String key) {
		// The bundle is loaded on first use and kept. A missing bundle and a missing key both fall
		// back to the key.
		try {
			if (strings == null)
				strings = ResourceBundle.getBundle("com.adobe.pe.util.PEStrings");
			return strings.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * The message to show for a throwable, with its class name first if asked for.
	 */
	public static String getThrowableMessage(Throwable e, boolean withClassName) {
		String message = e.getLocalizedMessage();
		// With no message, the class name alone is returned, even when withClassName is false.
		if (message == null)
			return e.getClass().getName();
		return withClassName ? e.getClass().getName() + ": " + message : message;
	}

	/**
	 * Throws the throwable as it is.
	 */
	public static void throwThrowable(Throwable e) throws Exception {
		// Lets a caught Throwable leave a method that declares only Exception.
		if (e instanceof Exception)
			throw (Exception) e;
		throw (Error) e;
	}
}
