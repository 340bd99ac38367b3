package com.adobe.acrobat.pdf;

import static org.junit.Assert.*;

import com.adobe.acrobat.pdfobjstore.PDFBuilder;
import com.adobe.acrobat.pdfobjstore.PDFObjStore;
import com.adobe.acrobat.sidecar.FloatRect;

import java.awt.Point;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Test;

public class WordyTest {
	static final int END = 1073741823;

	@Test
	public void findsForwardBackwardWholeWordsCaseAndBoxes() throws Exception {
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

		assertEquals(new Point(6, 5), w.findString("world", 0, END, false, false));
		assertEquals(new Point(19, 5), w.findString("world", 7, END, false, false));
		assertEquals(new Point(29, 5), w.findString("world", 7, END, true, false));
		assertEquals(new Point(29, 5), w.findString("world", END, 0, false, false));
		assertEquals(new Point(19, 5), w.findString("world", 28, 0, false, false));
		assertEquals(new Point(6, 5), w.findString("world", 28, 0, true, false));
		assertEquals(new Point(19, 5), w.findString("World", 0, END, false, true));
		assertNull(w.findString("World", 0, END, true, true));
		assertNull(w.findString("world", 7, 19, false, false)); // a forward range excludes its end

		FloatRect box = w.getBounds(6, 5);
		float x0 = 100 + font.getStringWidth("Hello ") * 12 / 1000, x1 = x0 + font.getStringWidth("world") * 12 / 1000;
		assertEquals(x0, box.getxMin(), 0.1);
		assertEquals(x1, box.getxMax(), 0.1);
		assertTrue(box.getyMin() < 700 && box.getyMax() > 707 && box.getyMax() < 713);
	}
}
