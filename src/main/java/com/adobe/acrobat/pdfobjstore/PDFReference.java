package com.adobe.acrobat.pdfobjstore;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.util.StreamFactory;
import com.adobe.pe.vtypes.VStreamFactory;

import java.io.InputStream;
import java.util.Hashtable;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.cos.COSStream;

/**
 * An indirect object of a store: one instance per store and object number, so compare with ==.
 * It resolves against the store's current document.
 */
public class PDFReference extends PDFObj {
	private final int objNum, gen;
	private Hashtable cache;

	PDFReference(PDFObjStore store, int objNum, int gen) {
		super(store);
		this.objNum = objNum;
		this.gen = gen;
	}

	public PDFObjStore getObjStore() {
		return store;
	}

	public COSBase getCOS(Requester r) throws Exception {
		// The object is resolved through the store's current document on every call, so after a
		// reload the same reference reads the new document.
		return store.getPDDocument(r).getDocument().getObjectFromPool(new COSObjectKey(objNum, gen)).getObject();
	}

	public PDFReference pdfReferenceValue(Requester r) {
		// A reference is its own reference value.
		return this;
	}

	/** The decoded data of the stream this refers to; null when it is not a stream. */
	public VStreamFactory getFilteredVStreamFactory() {
		// Cached by class, so each reference has one decoded-stream value.
		VStreamFactory v = (VStreamFactory) getCached(VStreamFactory.class);
		return v != null ? v : (VStreamFactory) putCached(VStreamFactory.class, new VStreamFactory() {
			protected StreamFactory computeStreamFactory(Requester r) throws Exception {
				final COSBase c = getCOS(r);
				// The stream check runs inside compute, so the result follows reloads.
				if (!(c instanceof COSStream))
					return null;
				return new StreamFactory() {
					public InputStream getInputStream() throws Exception {
						// Each call opens a new stream with the filters decoded; the caller closes
						// it.
						return ((COSStream) c).createInputStream();
					}
				};
			}
		});
	}

	/**
	 * A value the model keeps for this object, or null before putCached. Values kept here
	 * live as long as the store, so readers stay notified of their changes.
	 */
	public Object getCached(Object key) {
		return cache == null ? null : cache.get(key);
	}

	/** Keeps value under key for getCached; returns it. */
	public Object putCached(Object key, Object value) {
		// The table is made on the first put.
		if (cache == null)
			cache = new Hashtable();
		cache.put(key, value);
		return value;
	}
}
