/*
 * Builds a page with a scaled filled rectangle and a stroked line, opens it through the object
 * store, and checks the bounds ContentArray gives the first painted element and the whole page.
 */
package com.adobe.acrobat.page;

import static org.junit.Assert.*;

import com.adobe.acrobat.pdf.VPageRefByNum;
import com.adobe.acrobat.pdfobjstore.PDFBuilder;
import com.adobe.acrobat.pdfobjstore.PDFObjStore;
import com.adobe.acrobat.sidecar.FloatRect;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.util.Matrix;
import org.junit.Test;

public class ContentArrayTest {
	@Test
	public void elementsBoundWhatTheyPaint() throws Exception {
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage();
		doc.addPage(page);
		PDPageContentStream cs = new PDPageContentStream(doc, page);
		cs.saveGraphicsState();
		// The matrix scales by 2 and shifts by 5, so the rectangle from 10,20 to 40,60 becomes
		// 25,45 to 85,125.
		cs.transform(new Matrix(2, 0, 0, 2, 5, 5));
		cs.addRect(10, 20, 30, 40);
		cs.fill();
		cs.restoreGraphicsState();
		cs.moveTo(300, 300);
		cs.lineTo(310, 300);
		cs.stroke();
		cs.close();
		PDFObjStore store = PDFBuilder.store(doc, null);
		ContentArray ca = VPageContentArray.getVPageContentArray(VPageRefByNum.getVPageRefByNum(store, 0)
								.pdfReferenceValue(null)).contentArrayValue(null);

		FloatRect b = ca.nthContent(0).bounds;
		assertArrayEquals(new float[] {25, 45, 85, 125}, new float[] {b.getxMin(), b.getyMin(), b.getxMax(), b.getyMax()}, 0.001f);
		FloatRect all = ca.getBoundingBox();
		// The 1-unit horizontal stroke spans half a unit above and below y 300, while its default
		// butt ends stop at x 310.
		assertArrayEquals(new float[] {25, 45, 310, 300.5f}, new float[] {all.getxMin(), all.getyMin(), all.getxMax(), all.getyMax()}, 0.001f);
	}
}
