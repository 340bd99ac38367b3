package com.adobe.pe.awt;

import com.adobe.pe.notify.Requester;

/**
 * Gives the status bar's text for what the mouse is over.
 */
public interface StatusTextProvider {
	/**
	 * The text may depend on values read through the requester.
	 */
	String provideStatusString(Requester requester) throws Exception;
}
