package com.adobe.acrobat.util;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Strings shown to the user, from Strings.properties ({0}, {1} stand for the arguments; a
 * missing key gives the key itself), and small conversions.
 */
public class Util {
	/**
	 * Loaded on the first lookup.
	 */
	private static ResourceBundle strings;

	private static String get(String key, Object[] args) {
		String s;
		try {
			if (strings == null)
				strings = ResourceBundle.getBundle("com.adobe.acrobat.util.Strings");
			s = strings.getString(key);
		} catch (MissingResourceException e) {
			// A missing bundle or key shows the key itself.
			s = key;
		}
		for (int i = 0; i < args.length; i++)
			s = s.replace("{" + i + "}", String.valueOf(args[i]));
		return s;
	}

	public static String getDialogString(String key) { return get(key, new Object[0]); }
	public static String getDialogString(String key, Object a) { return get(key, new Object[] {a}); }
	public static String getDialogString(String key, Object a, Object b) { return get(key, new Object[] {a, b}); }
	public static String getErrorString(String key) { return get(key, new Object[0]); }
	public static String getErrorString(String key, Object a) { return get(key, new Object[] {a}); }
	public static String getErrorString(String key, Object a, Object b) { return get(key, new Object[] {a, b}); }
	public static String getAcroViewContextString(String key) { return get(key, new Object[0]); }
	public static String getAcroViewContextString(String key, Object a) { return get(key, new Object[] {a}); }

	/** The parts' strings with sep between them. */
	public static String join(String sep, Object[] parts) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < parts.length; i++)
			b.append(i == 0 ? "" : sep).append(parts[i]);
		return b.toString();
	}

	/** The low byte of each character. */
	public static byte[] rawBytesFromString(String s) {
		byte[] b = new byte[s.length()];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) s.charAt(i);
		return b;
	}

	/** Decodes %XX escapes (each one character); everything else, '+' included, stays as it is. */
	public static String decodeURL(String s) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Two characters must follow '%'. A "%4" at the end, or non-hex digits, are copied as
			// they are. Example: "a%20b" gives "a b".
			int h = i + 2 < s.length() && c == '%' ? Character.digit(s.charAt(i + 1), 16) : -1;
			int l = h >= 0 ? Character.digit(s.charAt(i + 2), 16) : -1;
			if (l >= 0) {
				// Each escape is one char, so the UTF-8 bytes "%C3%A9" give two characters, not
				// one.
				out.append((char) (h * 16 + l));
				i += 2;
			} else
				out.append(c);
		}
		return out.toString();
	}

	/** A rectangle in the component's coordinates moved to screen coordinates. */
	public static Rectangle localToGlobal(Component c, Rectangle r) {
		// Throws IllegalComponentStateException when the component is not showing on screen.
		Point p = c.getLocationOnScreen();
		return new Rectangle(r.x + p.x, r.y + p.y, r.width, r.height);
	}
}
