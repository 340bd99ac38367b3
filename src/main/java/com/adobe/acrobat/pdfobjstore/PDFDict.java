package com.adobe.acrobat.pdfobjstore;

import org.apache.pdfbox.cos.COSDictionary;

/**
 * A dictionary; its entries are read as PDFObjs, a missing key giving a PDFObj of type 0.
 */
public class PDFDict {
	private final PDFObjStore store;
	private final COSDictionary dict;

	PDFDict(PDFObjStore store, COSDictionary dict) {
		this.store = store;
		this.dict = dict;
	}

	/** A dictionary made in memory; the values are resolved into it. */
	public PDFDict(String[] keys, PDFObj[] values) throws Exception {
		// No store: entries read back are wrapped as direct objects with their values resolved.
		this(null, new COSDictionary());
		for (int i = 0; i < keys.length; i++)
			dict.setItem(keys[i], values[i].getCOS(null));
	}

	public PDFObj get(String key) {
		// getItem does not dereference, so an indirect value becomes a store reference; a missing
		// key gives null, read as type 0.
		return PDFObj.wrap(store, dict.getItem(key));
	}

	public boolean hasKey(String key) {
		return dict.containsKey(key);
	}

	public COSDictionary getCOSDictionary() {
		return dict;
	}
}
