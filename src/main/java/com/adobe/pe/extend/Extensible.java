package com.adobe.pe.extend;

/**
 * An object that carries per-object data made on first request by registered providers.
 */
public interface Extensible {
	/**
	 * Made by the key's provider on first request.
	 */
	Object getExtensionData(String key);

	/**
	 * Asking does not make the data.
	 */
	boolean extensionDataIsAvailable(String key);
}
