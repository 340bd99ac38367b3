package com.adobe.pe.notify;

/**
 * Called through a strobe, again each time a value it read through the strobe changes.
 */
public interface VObserver {
	/**
	 * A change in any value read through the requester leads to another call.
	 */
	void change(Requester requester) throws Exception;
}
