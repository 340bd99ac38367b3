package com.adobe.util;

/**
 * Checks of conditions that hold unless the program is wrong.
 */
public class Assert {
	public static void notFalse(boolean condition) {
		// Unchecked, so callers need not declare it; the message carries no detail.
		if (!condition)
			throw new IllegalStateException("assertion failed");
	}
}
