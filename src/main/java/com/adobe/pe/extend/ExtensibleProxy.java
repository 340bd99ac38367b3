package com.adobe.pe.extend;

import java.util.Hashtable;

/**
 * Holds an extensible's data, asking the registered provider the first time a key is asked for.
 */
public class ExtensibleProxy {
	private Extensible owner;
	private Hashtable data = new Hashtable();

	public ExtensibleProxy(Extensible owner) {
		this.owner = owner;
	}

	/**
	 * Synchronized so that one proxy asks the provider at most once per key.
	 */
	public synchronized Object getExtensionDataFor(String key) {
		Object value = data.get(key);
		// A provider must not return null: Hashtable.put throws NullPointerException on a null
		// value.
		if (value == null) {
			value = Extension.getProvider(key).provide(key, owner);
			data.put(key, value);
		}
		return value;
	}

	public boolean extensionDataExistsFor(String key) {
		return data.containsKey(key);
	}
}
