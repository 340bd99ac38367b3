package com.adobe.pe.extend;

/**
 * Makes the data registered under a key for one extensible.
 */
public interface ExtensionDataProvider {
	/**
	 * Called only on a key's first request for an extensible; the result is then kept.
	 */
	Object provide(String name, Extensible extensible);
}
