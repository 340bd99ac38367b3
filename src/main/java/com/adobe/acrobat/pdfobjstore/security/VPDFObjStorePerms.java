package com.adobe.acrobat.pdfobjstore.security;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A PDFObjStorePerms value: settable when built with an initial value, else computed by computePDFObjStorePerms.
 */
public class VPDFObjStorePerms extends VValue {
	public VPDFObjStorePerms() {
	}

	public VPDFObjStorePerms(PDFObjStorePerms initialValue) {
		initializeSettable(initialValue);
	}

	protected PDFObjStorePerms computePDFObjStorePerms(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computePDFObjStorePerms(requester));
	}

	public PDFObjStorePerms peObjStorePermsValue(Requester requester) throws Exception {
		return (PDFObjStorePerms) getValue(requester);
	}

	public void setPDFObjStorePermsValue(Transaction transaction, PDFObjStorePerms newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
