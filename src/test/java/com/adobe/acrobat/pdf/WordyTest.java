/*
 * Writes a page with one line of 12-point Helvetica, reads its Wordy through the object store, and
 * checks that a forward findString range leaves out its end index and that getBounds follows the
 * font's advance widths.
 */
package com.adobe.acrobat.pdf;

import static org.junit.Assert.*;

import com.adobe.acrobat.pdfobjstore.PDFBuilder;
import com.adobe.acrobat.pdfobjstore.PDFObjStore;
import com.adobe.acrobat.sidecar.FloatRect;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Test;

/** What Find takes from a page's text beside its matches: where a search ends, and the boxes. */
public class WordyTest {
	@Test
	public void forwardRangeExcludesItsEndAndBoxesFollowTheFont() throws Exception {
		PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage();
		doc.addPage(page);
		PDPageContentStream cs = new PDPageContentStream(doc, page);
		cs.beginText();
		cs.setFont(font, 12);
		cs.newLineAtOffset(100, 700);
		cs.showText("Hello world, hello Worldwide world");
		cs.endText();
		cs.close();
		PDFObjStore store = PDFBuilder.store(doc, null);
		Wordy w = VPageTextWordy.getVPageTextWordy(VPageRefByNum.getVPageRefByNum(store, 0).pdfReferenceValue(null))
								.wordyValue(null);

		assertNull(w.findString("world", 7, 19, false, false)); // [7, 19) leaves out the match at 19

		// Characters 6 to 10 are "world"; its left edge is the line start at 100 plus the width of
		// "Hello ", in thousandths of an em times the size 12.
		FloatRect box = w.getBounds(6, 5);
		float x0 = 100 + font.getStringWidth("Hello ") * 12 / 1000, x1 = x0 + font.getStringWidth("world") * 12 / 1000;
		assertEquals(x0, box.getxMin(), 0.1);
		assertEquals(x1, box.getxMax(), 0.1);
		// Vertically the box covers the baseline at 700 and reaches above it to between 707 and
		// 713.
		assertTrue(box.getyMin() < 700 && box.getyMax() > 707 && box.getyMax() < 713);
	}
}
