package com.adobe.acrobat.pdf;

import com.adobe.acrobat.pdfobjstore.PDFDict;
import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.pe.notify.Requester;

/**
 * A page's additional actions (its /AA dictionary).
 */
public class VAdditionalAction {
	/** The page's action for entry ("O" open, "C" close), or null when it has none. */
	public static PDFReference getAdditionalAction(String entry, PDFReference page, Requester r) throws Exception {
		PDFDict d = page.dictValue(r);
		// A page without /AA gives null rather than an action.
		if (!d.hasKey("AA"))
			return null;
		// An /AA that is not a dictionary throws.
		PDFDict aa = d.get("AA").dictValue(r);
		// A direct action dictionary comes back as a PDFDirectObj rather than a store reference.
		return aa.hasKey(entry) ? aa.get(entry).pdfReferenceValue(r) : null;
	}
}
