/*
 * Gives a store's page count as a VInt. It is made once per store, cached under the Document class
 * key, and counted from the loaded PDFBox document.
 */
package com.adobe.acrobat.pdf;

import com.adobe.acrobat.pdfobjstore.PDFObjStore;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.vtypes.VInt;

/**
 * Document-wide values of a store.
 */
public class Document {
	public static VInt getNumPages(final PDFObjStore store) {
		VInt v = (VInt) store.getCached(Document.class);
		return v != null ? v : (VInt) store.putCached(Document.class, new VInt() {
			protected int computeInt(Requester r) throws Exception {
				return store.getPDDocument(r).getNumberOfPages();
			}
		});
	}
}
