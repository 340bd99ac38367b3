package com.adobe.pe.extend;

/**
 * No provider makes data under the key asked for.
 */
public class ProviderNotFoundException extends RuntimeException {
	/**
	 * Unchecked, so callers need not declare it; the message is the key.
	 */
	public ProviderNotFoundException(String key) {
		super(key);
	}
}
