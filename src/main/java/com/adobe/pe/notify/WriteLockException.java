package com.adobe.pe.notify;

/**
 * Thrown when a change is written into a transaction that has ended or been aborted.
 */
public class WriteLockException extends Exception {
	/**
	 * Checked, so every setter writing through a transaction declares it.
	 */
	public WriteLockException(String message) {
		super(message);
	}
}
