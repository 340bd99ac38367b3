/*
 * Maps keys to the providers that make extension data; getProvider throws
 * ProviderNotFoundException for an unregistered key instead of returning null.
 */
package com.adobe.pe.extend;

import java.util.Hashtable;

/**
 * The registry of extension data providers, by key.
 */
public class Extension {
	private static Hashtable providers = new Hashtable();

	/**
	 * Registering a key again replaces its provider.
	 */
	public static void registerProvider(String key, ExtensionDataProvider provider) {
		providers.put(key, provider);
	}

	static ExtensionDataProvider getProvider(String key) {
		ExtensionDataProvider provider = (ExtensionDataProvider) providers.get(key);
		if (provider == null)
			throw new ProviderNotFoundException(key);
		return provider;
	}
}
