/*
 * Resolves page n of a store to a PDFReference. The store factory caches one instance per store
 * and n, while the VPDFObjStore factory builds a new value on each call. Only one of store and
 * vStore is set; when vStore is set, computeReference reads the store from it.
 */
package com.adobe.acrobat.pdf;

import com.adobe.acrobat.pdfobjstore.PDFDirectObj;
import com.adobe.acrobat.pdfobjstore.PDFObjStore;
import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.acrobat.pdfobjstore.VPDFObjStore;
import com.adobe.acrobat.pdfobjstore.VPDFReference;
import com.adobe.pe.notify.Requester;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * The reference of page n (from 0) of a store, or of whichever store a VPDFObjStore holds;
 * null without a store or when there is no such page.
 */
public class VPageRefByNum extends VPDFReference {
	private final PDFObjStore store;
	private final VPDFObjStore vStore;
	private final int n;

	private VPageRefByNum(PDFObjStore store, VPDFObjStore vStore, int n) {
		this.store = store;
		this.vStore = vStore;
		this.n = n;
	}

	public static VPageRefByNum getVPageRefByNum(final PDFObjStore store, final int n) {
		VPageRefByNum v = (VPageRefByNum) store.getCached("page " + n);
		// For n = 2 the cache key is "page 2".
		return v != null ? v : (VPageRefByNum) store.putCached("page " + n, new VPageRefByNum(store, null, n));
	}

	public static VPageRefByNum getVPageRefByNum(VPDFObjStore vStore, int n) {
		return new VPageRefByNum(null, vStore, n);
	}

	protected PDFReference computeReference(Requester r) throws Exception {
		PDFObjStore s = vStore != null ? vStore.pdfObjStoreValue(r) : store;
		if (s == null)
			return null;
		PDDocument doc = s.getPDDocument(r);
		// With 3 pages, n from 0 to 2 resolves and n = 3 gives null.
		if (n < 0 || n >= doc.getNumberOfPages())
			return null;
		COSDictionary page = doc.getPage(n).getCOSObject();
		COSObjectKey key = page.getKey();
		// A keyed page maps to the store's canonical reference, so results compare with ==; a page
		// without a key is wrapped in a PDFDirectObj.
		return key == null ? new PDFDirectObj(s, page) : s.getReference((int) key.getNumber(), key.getGeneration());
	}
}
