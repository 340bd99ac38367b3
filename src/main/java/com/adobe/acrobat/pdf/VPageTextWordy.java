package com.adobe.acrobat.pdf;

import com.adobe.acrobat.page.Content;
import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.acrobat.sidecar.FloatRect;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.VValue;

import java.util.List;
import java.util.Vector;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.apache.pdfbox.util.Matrix;

/**
 * The Wordy of a page, from PDFBox's text positions in its reading order: each character of
 * each position gets that position's box; a space goes between words, a newline between lines.
 * One value per page reference.
 */
public class VPageTextWordy extends VValue {
	private final PDFReference ref;
	/**
	 * Set by compute; read only after handleRequest has brought it up to date.
	 */
	private Wordy wordy;

	private VPageTextWordy(PDFReference pageRef) {
		this.ref = pageRef;
	}

	public static VPageTextWordy getVPageTextWordy(final PDFReference pageRef) {
		VPageTextWordy v = (VPageTextWordy) pageRef.getCached("textWordy");
		return v != null ? v : (VPageTextWordy) pageRef.putCached("textWordy", new VPageTextWordy(pageRef));
	}

	public Wordy wordyValue(Requester requester) throws Exception {
		handleRequest(requester);
		return wordy;
	}

	protected void compute(Requester requester) throws Exception {
		PDDocument doc = ref.getObjStore().getPDDocument(requester);
		PDPage page = new PDPage((COSDictionary) ref.getCOS(requester));
		// PDFTextStripper counts pages from 1, while indexOf counts from 0.
		int n = doc.getPages().indexOf(page) + 1;
		final StringBuilder text = new StringBuilder();
		final Vector boxes = new Vector();
		final PDRectangle crop = page.getCropBox();
		PDFTextStripper stripper = new PDFTextStripper() {
			// The text is built from the positions alone; s is not used, so text and boxes stay in
			// step.
			protected void writeString(String s, List positions) {
				for (int j = 0; j < positions.size(); j++) {
					TextPosition tp = (TextPosition) positions.get(j);
					// PDFBox gives positions relative to the crop box's lower-left corner, which
					// is added back to get page space.
					FloatRect box = box(tp, crop.getLowerLeftX(), crop.getLowerLeftY());
					// Each character of a position gets the position's box, so a position with
					// several characters, such as a ligature, keeps the text and box array the
					// same length.
					for (int i = 0; i < tp.getUnicode().length(); i++)
						boxes.add(box);
					text.append(tp.getUnicode());
				}
			}

			protected void writeWordSeparator() {
				text.append(' ');
				// Separators take a null box, so text offset i and box i always name the same
				// character.
				boxes.add(null);
			}

			protected void writeLineSeparator() {
				text.append('\n');
				boxes.add(null);
			}
		};
		stripper.setStartPage(n);
		stripper.setEndPage(n);
		// The returned string is not used; the overridden callbacks build the text.
		stripper.getText(doc);
		wordy = new Wordy(text.toString(), (FloatRect[]) boxes.toArray(new FloatRect[0]));
	}

	/**
	 * A position's box in page space: from its origin to its end along the baseline, and from
	 * the font's descent to its ascent across it. PDFBox gives both points relative to the crop
	 * box's lower-left corner (x0, y0).
	 */
	private static FloatRect box(TextPosition tp, float x0, float y0) {
		Matrix m = tp.getTextMatrix();
		float[] ad = Content.ascentDescent(tp.getFont());
		float asc = ad[0], desc = ad[1];
		// the up vector of one text space unit (the font size) in page space
		float ux = m.getShearX(), uy = m.getScaleY();
		// Example: text matrix translate (100, 700), end (106, 700), ux = 0, uy = 12, asc 0.8 and
		// desc -0.2 give x 100..106 and y 697.6..709.6.
		float ox = m.getTranslateX() + x0, oy = m.getTranslateY() + y0;
		float ex = tp.getEndX() + x0, ey = tp.getEndY() + y0;
		float[] xs = {ox + desc * ux, ox + asc * ux, ex + desc * ux, ex + asc * ux};
		float[] ys = {oy + desc * uy, oy + asc * uy, ey + desc * uy, ey + asc * uy};
		float xMin = xs[0], xMax = xs[0], yMin = ys[0], yMax = ys[0];
		// Taking the min and max of all four corners keeps the box upright for rotated or mirrored
		// text.
		for (int i = 1; i < 4; i++) {
			xMin = Math.min(xMin, xs[i]);
			xMax = Math.max(xMax, xs[i]);
			yMin = Math.min(yMin, ys[i]);
			yMax = Math.max(yMax, ys[i]);
		}
		return new FloatRect(xMin, yMin, xMax, yMax);
	}
}
