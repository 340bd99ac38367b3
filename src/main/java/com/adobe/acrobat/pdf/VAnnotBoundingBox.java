/*
 * Reads an annotation's /Rect into a FloatRect. There is one cached value per annotation
 * reference, kept under this class as key.
 */
package com.adobe.acrobat.pdf;

import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.acrobat.sidecar.FloatRect;
import com.adobe.acrobat.vtypes.VFloatRect;
import com.adobe.pe.notify.Requester;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * An annotation's /Rect in page space, upright.
 */
public class VAnnotBoundingBox extends VFloatRect {
	private final PDFReference annot;

	private VAnnotBoundingBox(PDFReference annot) {
		this.annot = annot;
	}

	public static VAnnotBoundingBox getVAnnotBoundingBox(final PDFReference annot) {
		VAnnotBoundingBox v = (VAnnotBoundingBox) annot.getCached(VAnnotBoundingBox.class);
		return v != null ? v : (VAnnotBoundingBox) annot.putCached(VAnnotBoundingBox.class, new VAnnotBoundingBox(annot));
	}

	protected FloatRect computeFloatRect(Requester r) throws Exception {
		COSArray a = ((COSDictionary) annot.getCOS(r)).getCOSArray(COSName.RECT);
		// PDRectangle orders the corners, so /Rect [200 50 100 10] yields lower-left (100, 10) and
		// upper-right (200, 50).
		PDRectangle b = new PDRectangle(a);
		return new FloatRect(b.getLowerLeftX(), b.getLowerLeftY(), b.getUpperRightX(), b.getUpperRightY());
	}
}
