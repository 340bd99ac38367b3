package com.adobe.acrobat.pdfobjstore;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

import java.util.Hashtable;

/**
 * A PDFReference value: settable when built with an initial value, else computed by computeReference.
 */
public class VPDFReference extends VValue {
	private Hashtable cache;

	/**
	 * Computed form: the value comes from computeReference.
	 */
	public VPDFReference() {
	}

	public VPDFReference(PDFReference initialValue) {
		// Settable form: it holds initialValue until set.
		initializeSettable(initialValue);
	}

	/**
	 * Gives null unless a subclass overrides it.
	 */
	protected PDFReference computeReference(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		// A computed null is a real value, meaning no reference.
		setComputedValue(computeReference(requester));
	}

	public PDFReference pdfReferenceValue(Requester requester) throws Exception {
		return (PDFReference) getValue(requester);
	}

	public void setReferenceValue(Transaction transaction, PDFReference newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}

	/** A value the model keeps for this value (see PDFReference), or null before putCached. */
	public Object getCached(Object key) {
		// Values kept here, such as a crop box, follow whichever reference this value holds.
		return cache == null ? null : cache.get(key);
	}

	/** Keeps value under key for getCached; returns it. */
	public Object putCached(Object key, Object value) {
		if (cache == null)
			cache = new Hashtable();
		cache.put(key, value);
		return value;
	}
}
