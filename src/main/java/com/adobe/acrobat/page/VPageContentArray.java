/*
 * Builds the ContentArray for one page reference from the page's joined content bytes.
 * getVPageContentArray keeps one instance per reference under "contentArray", so every caller
 * shares it. computeContentArray reads the whole PDFBox content stream into memory and closes it,
 * then gives ContentArray a factory that replays those bytes.
 */
package com.adobe.acrobat.page;

import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.util.StreamFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * The content array of a page: all its content streams, decoded and joined as PDFBox joins
 * them. One value per page reference.
 */
public class VPageContentArray extends VContentArray {
	private final PDFReference ref;

	private VPageContentArray(PDFReference pageRef) {
		this.ref = pageRef;
	}

	public static VPageContentArray getVPageContentArray(final PDFReference pageRef) {
		VPageContentArray v = (VPageContentArray) pageRef.getCached("contentArray");
		return v != null ? v : (VPageContentArray) pageRef.putCached("contentArray", new VPageContentArray(pageRef));
	}

	protected ContentArray computeContentArray(Requester requester) throws Exception {
		InputStream in = new PDPage((COSDictionary) ref.getCOS(requester)).getContents();
		final byte[] bytes;
		try {
			bytes = in.readAllBytes();
		} finally {
			// Closing in finally releases the PDFBox stream even when reading throws.
			in.close();
		}
		// Each call opens a fresh stream at the first byte, so the bytes can be read again without
		// going back to the document.
		StreamFactory sf = new StreamFactory() {
			public InputStream getInputStream() {
				return new ByteArrayInputStream(bytes);
			}
		};
		return new ContentArray(ref, sf, requester);
	}
}
