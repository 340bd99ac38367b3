package com.adobe.acrobat.pdfobjstore;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A PDFObjStore value: settable when built with an initial value, else computed by computePDFObjStore.
 */
public class VPDFObjStore extends VValue {
	public VPDFObjStore() {
	}

	public VPDFObjStore(PDFObjStore initialValue) {
		initializeSettable(initialValue);
	}

	protected PDFObjStore computePDFObjStore(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computePDFObjStore(requester));
	}

	public PDFObjStore pdfObjStoreValue(Requester requester) throws Exception {
		return (PDFObjStore) getValue(requester);
	}

	public void setPDFObjStoreValue(Transaction transaction, PDFObjStore newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
