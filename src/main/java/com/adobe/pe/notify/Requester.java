package com.adobe.pe.notify;

/**
 * Anything that reads values and wants to hear when one of them changes.
 * A value records each requester that reads it as a dependent.
 */
public interface Requester {
	/**
	 * Called inside a transaction when a value this requester read has changed.
	 */
	void requestedValueChanged(Transaction transaction);
}
