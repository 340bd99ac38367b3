package com.adobe.acrobat.pdfobjstore;

import com.adobe.pe.notify.Requester;

import org.apache.pdfbox.cos.COSBase;

/**
 * A direct value (a PDFDict or a COSBase) standing where a reference is expected.
 */
public class PDFDirectObj extends PDFReference {
	private final Object value;

	public PDFDirectObj(PDFObjStore store, Object value) {
		// Object number -1 keeps it out of the store's reference table, so it never equals a
		// canonical reference under ==.
		super(store, -1, 0);
		this.value = value;
	}

	public COSBase getCOS(Requester r) {
		// The requester is ignored: a direct value does not change when the document reloads.
		return value instanceof PDFDict ? ((PDFDict) value).getCOSDictionary() : (COSBase) value;
	}
}
