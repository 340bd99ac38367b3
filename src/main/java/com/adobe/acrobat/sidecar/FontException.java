package com.adobe.acrobat.sidecar;

/**
 * A font could not be found or read; the message is the error key (e.g. "Error:NoFont") and
 * the font name.
 */
public class FontException extends Exception {
	public FontException(String key, String fontName) {
		// Example: key "Error:NoFont" and name "Helvetica" give "Error:NoFont: Helvetica".
		super(key + ": " + fontName);
	}
}
