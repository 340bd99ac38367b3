package com.adobe.acrobat.pdfobjstore;

import org.apache.pdfbox.cos.COSArray;

/**
 * An array; its elements are read as PDFObjs.
 */
public class PDFArray {
	private final PDFObjStore store;
	private final COSArray array;

	PDFArray(PDFObjStore store, COSArray array) {
		this.store = store;
		this.array = array;
	}

	public PDFObj get(int i) {
		// Indirect elements become the store's canonical references; an index out of range throws.
		return PDFObj.wrap(store, array.get(i));
	}

	public int size() {
		return array.size();
	}
}
