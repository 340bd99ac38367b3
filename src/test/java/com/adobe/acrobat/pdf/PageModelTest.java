/*
 * Checks how VPageProps reads a page's crop box and builds its default transform from PDF user
 * space to view coordinates, for an unrotated Letter page and for a 200 by 100 page cropped to 100
 * by 50 and turned by 90 degrees. Pages are written with PDFBox and opened through PDFBuilder;
 * points go through the transform and are compared within 1e-4.
 */
package com.adobe.acrobat.pdf;

import static org.junit.Assert.*;

import com.adobe.acrobat.pdfobjstore.PDFBuilder;
import com.adobe.acrobat.pdfobjstore.PDFObjStore;
import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.acrobat.sidecar.AffineTransform;
import com.adobe.acrobat.sidecar.FloatPoint;
import com.adobe.acrobat.sidecar.FloatRect;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;

/** A letter page, and a page turned by 90 degrees with a crop box. */
public class PageModelTest {
	@Test
	public void rotatedPageGeometry() throws Exception {
		PDDocument doc = new PDDocument();
		doc.addPage(new PDPage(PDRectangle.LETTER));
		PDPage turned = new PDPage(new PDRectangle(200, 100));
		// PDRectangle takes x, y, width and height, so the crop box runs from 10,20 to 110,70.
		turned.setCropBox(new PDRectangle(10, 20, 100, 50));
		turned.setRotation(90);
		doc.addPage(turned);
		PDFObjStore store = PDFBuilder.store(doc, null);
		PDFReference letter = VPageRefByNum.getVPageRefByNum(store, 0).pdfReferenceValue(null);
		PDFReference page = VPageRefByNum.getVPageRefByNum(store, 1).pdfReferenceValue(null);

		assertRect(10, 20, 110, 70, VPageProps.getCropBox(page).floatRectValue(null));
		AffineTransform m = VPageProps.getDefaultTransform(page).affineTransformValue(null);
		// turned clockwise: the crop box's lower left corner is the top left of the view
		assertPoint(0, 0, m, 10, 20);
		// Moving right along the crop box, to x 110, goes down the view to y 100; moving up, to y
		// 70, goes right to x 50.
		assertPoint(0, 100, m, 110, 20);
		assertPoint(50, 0, m, 10, 70);
		// The turned view is 50 wide and 100 tall, the crop box's sides swapped.
		assertRect(0, 0, 50, 100, VPageProps.getCropBox(page).floatRectValue(null).transformRect(m));
		// unturned: y runs down from the crop box's top
		AffineTransform m0 = VPageProps.getDefaultTransform(letter).affineTransformValue(null);
		// y is flipped: the page's top edge at y 792 maps to view y 0.
		assertPoint(0, 0, m0, 0, 792);
		assertPoint(612, 792, m0, 612, 0);
	}

	static void assertPoint(float x, float y, AffineTransform m, float px, float py) {
		FloatPoint p = new FloatPoint(px, py);
		m.transformPoint(p, p);
		assertEquals(x, p.x, 1e-4);
		assertEquals(y, p.y, 1e-4);
	}

	static void assertRect(float x0, float y0, float x1, float y1, FloatRect r) {
		assertArrayEquals(new float[] {x0, y0, x1, y1},
			new float[] {r.getxMin(), r.getyMin(), r.getxMax(), r.getyMax()}, 1e-4f);
	}
}
