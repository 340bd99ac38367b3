/*
 * Wraps a PDFObjStorePerms as a VValue: compute passes what computePDFObjStorePerms returns to
 * setComputedValue, and peObjStorePermsValue casts getValue's result back.
 */
package com.adobe.acrobat.pdfobjstore.security;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.VValue;

/**
 * A PDFObjStorePerms value, computed by computePDFObjStorePerms.
 */
public class VPDFObjStorePerms extends VValue {
	/**
	 * Gives null unless a subclass overrides it.
	 */
	protected PDFObjStorePerms computePDFObjStorePerms(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computePDFObjStorePerms(requester));
	}

	public PDFObjStorePerms peObjStorePermsValue(Requester requester) throws Exception {
		return (PDFObjStorePerms) getValue(requester);
	}
}
