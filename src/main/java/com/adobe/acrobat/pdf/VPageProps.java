package com.adobe.acrobat.pdf;

import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.acrobat.pdfobjstore.VPDFReference;
import com.adobe.acrobat.sidecar.AffineTransform;
import com.adobe.acrobat.sidecar.FloatRect;
import com.adobe.acrobat.vtypes.VAffineTransform;
import com.adobe.acrobat.vtypes.VFloatRect;
import com.adobe.pe.notify.Requester;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * A page's geometry: its crop box (page space) and its default transform.
 */
public class VPageProps {
	public static VFloatRect getCropBox(final PDFReference page) {
		// The same "cropBox" key is used by the VPDFReference overload; the two live in different
		// caches, one on the page and one on vPage.
		VFloatRect v = (VFloatRect) page.getCached("cropBox");
		return v != null ? v : (VFloatRect) page.putCached("cropBox", new VFloatRect() {
			protected FloatRect computeFloatRect(Requester r) throws Exception {
				// PDFBox's crop box is inherited through the page tree and falls back to the media
				// box when none is given.
				PDRectangle b = new PDPage((COSDictionary) page.getCOS(r)).getCropBox();
				return new FloatRect(b.getLowerLeftX(), b.getLowerLeftY(), b.getUpperRightX(), b.getUpperRightY());
			}
		});
	}

	/** The crop box of whichever page vPage holds; null while it holds none. */
	public static VFloatRect getCropBox(final VPDFReference vPage) {
		VFloatRect v = (VFloatRect) vPage.getCached("cropBox");
		return v != null ? v : (VFloatRect) vPage.putCached("cropBox", new VFloatRect() {
			protected FloatRect computeFloatRect(Requester r) throws Exception {
				PDFReference page = vPage.pdfReferenceValue(r);
				// A held page reads through that page's own cached value, so both change together.
				return page == null ? null : getCropBox(page).floatRectValue(r);
			}
		});
	}

	/**
	 * Page space (points, y up) to device space at 100% (one point one pixel, y down), turned
	 * clockwise by /Rotate, with the top-left corner of the turned crop box at the origin.
	 */
	public static VAffineTransform getDefaultTransform(final PDFReference page) {
		// Example, crop box (0, 0, 612, 792) at /Rotate 0: (x, y) goes to (x, 792 - y), so the
		// top-left corner (0, 792) lands on (0, 0).
		VAffineTransform v = (VAffineTransform) page.getCached("defaultTransform");
		return v != null ? v : (VAffineTransform) page.putCached("defaultTransform", new VAffineTransform() {
			protected AffineTransform computeAffineTransform(Requester r) throws Exception {
				FloatRect b = getCropBox(page).floatRectValue(r);
				float x0 = b.getxMin(), y0 = b.getyMin(), x1 = b.getxMax(), y1 = b.getyMax();
				// Any /Rotate value other than 90, 180 or 270 takes the unrotated case.
				switch (new PDPage((COSDictionary) page.getCOS(r)).getRotation()) {
					// At 90 the crop box's lower-left corner becomes the top-left: (x, y) goes to
					// (y - y0, x - x0).
					case 90: return new AffineTransform(0, 1, 1, 0, -y0, -x0);
					case 180: return new AffineTransform(-1, 0, 0, 1, x1, -y0);
					// At 270 the crop box's upper-right corner becomes the top-left: (x, y) goes
					// to (y1 - y, x1 - x).
					case 270: return new AffineTransform(0, -1, -1, 0, y1, x1);
					default: return new AffineTransform(1, 0, 0, -1, -x0, y1);
				}
			}
		});
	}
}
