package com.adobe.acrobat.sidecar;

/**
 * Thrown when a transform cannot be inverted (its determinant is zero).
 */
public class AffineException extends Exception {
	/**
	 * The message says what failed, e.g. "singular matrix".
	 */
	public AffineException(String message) {
		super(message);
	}
}
