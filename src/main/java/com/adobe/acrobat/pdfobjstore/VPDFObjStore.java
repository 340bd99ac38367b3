/*
 * Holds a PDFObjStore that readers get through pdfObjStoreValue and that a transaction replaces
 * through setPDFObjStoreValue, starting from the store given.
 */
package com.adobe.acrobat.pdfobjstore;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A settable PDFObjStore value.
 */
public class VPDFObjStore extends VValue {
	public VPDFObjStore(PDFObjStore initialValue) {
		initializeSettable(initialValue);
	}

	public PDFObjStore pdfObjStoreValue(Requester requester) throws Exception {
		return (PDFObjStore) getValue(requester);
	}

	public void setPDFObjStoreValue(Transaction transaction, PDFObjStore newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
