package com.adobe.acrobat.pdfobjstore;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A PDFReference value: settable when built with an initial value, else computed by computeReference.
 */
public class VPDFReference extends VValue {
	private java.util.HashMap<Object, Object> cache;

	public VPDFReference() {
	}

	public VPDFReference(PDFReference initialValue) {
		initializeSettable(initialValue);
	}

	protected PDFReference computeReference(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeReference(requester));
	}

	public PDFReference pdfReferenceValue(Requester requester) throws Exception {
		return (PDFReference) getValue(requester);
	}

	public void setReferenceValue(Transaction transaction, PDFReference newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}

	/** A value the model keeps for this value, made by maker on first use (see PDFReference). */
	public Object getCached(Object key, java.util.function.Supplier<Object> maker) {
		if (cache == null)
			cache = new java.util.HashMap<Object, Object>();
		return cache.computeIfAbsent(key, k -> maker.get());
	}
}
