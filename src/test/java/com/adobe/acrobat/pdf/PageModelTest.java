package com.adobe.acrobat.pdf;

import static org.junit.Assert.*;

import com.adobe.acrobat.pdfobjstore.PDFBuilder;
import com.adobe.acrobat.pdfobjstore.PDFDict;
import com.adobe.acrobat.pdfobjstore.PDFObjStore;
import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.acrobat.pdfobjstore.VPDFObjStore;
import com.adobe.acrobat.sidecar.AffineTransform;
import com.adobe.acrobat.sidecar.FloatPoint;
import com.adobe.acrobat.sidecar.FloatRect;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.action.PDPageAdditionalActions;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pages in a nested tree: root [A [p0, B [p1]], p2]; p1 has a note and an open action, p2 is
 * turned by 90 degrees with a crop box.
 */
public class PageModelTest {
	static PDFObjStore store;
	static PDFReference[] pages = new PDFReference[3];

	@BeforeClass
	public static void build() throws Exception {
		PDDocument doc = new PDDocument();
		COSDictionary[] p = new COSDictionary[3];
		for (int i = 0; i < 3; i++) {
			doc.addPage(new PDPage(PDRectangle.LETTER));
			p[i] = doc.getPage(i).getCOSObject();
		}
		COSDictionary root = doc.getPages().getCOSObject();
		COSDictionary b = node(p[1]);
		root.setItem(COSName.KIDS, kids(root, node(p[0], b), p[2]));

		PDPage p1 = new PDPage(p[1]);
		PDAnnotationText note = new PDAnnotationText();
		note.setRectangle(new PDRectangle(50, 60, 20, 30));
		p1.getAnnotations().add(note);
		PDPageAdditionalActions aa = new PDPageAdditionalActions();
		PDActionURI uri = new PDActionURI();
		uri.setURI("http://example.com/");
		aa.setO(uri);
		p1.setActions(aa);

		PDPage p2 = new PDPage(p[2]);
		p2.setMediaBox(new PDRectangle(200, 100));
		p2.setCropBox(new PDRectangle(10, 20, 100, 50));
		p2.setRotation(90);

		store = PDFBuilder.store(doc, null);
		for (int i = 0; i < 3; i++)
			pages[i] = VPageRefByNum.getVPageRefByNum(store, i).pdfReferenceValue(null);
	}

	static COSDictionary node(COSDictionary... kids) {
		COSDictionary n = new COSDictionary();
		n.setItem(COSName.TYPE, COSName.PAGES);
		n.setItem(COSName.KIDS, kids(n, kids));
		return n;
	}

	static COSArray kids(COSDictionary parent, COSDictionary... kids) {
		COSArray a = new COSArray();
		int count = 0;
		for (COSDictionary k : kids) {
			a.add(k);
			k.setItem(COSName.PARENT, parent);
			count += k.containsKey(COSName.KIDS) ? k.getInt(COSName.COUNT) : 1;
		}
		parent.setInt(COSName.COUNT, count);
		return a;
	}

	@Test
	public void pageCountAndCanonicalReferences() throws Exception {
		assertEquals(3, Document.getNumPages(store).intValue(null));
		PDFDict pagesRoot = store.getRootDict().pdfReferenceValue(null).dictValue(null).get("Pages").dictValue(null);
		assertSame(pages[2], pagesRoot.get("Kids").arrayValue(null).get(1).pdfReferenceValue(null));
		assertSame(pages[1], VPageRefByNum.getVPageRefByNum(new VPDFObjStore(store), 1).pdfReferenceValue(null));
		assertNotSame(pages[0], pages[1]);
		assertNull(VPageRefByNum.getVPageRefByNum(new VPDFObjStore(null), 0).pdfReferenceValue(null));
	}

	@Test
	public void numPagesBeforeInNestedTree() throws Exception {
		for (int i = 0; i < 3; i++) {
			assertTrue(VPageTreeNodeProps.getVPageTreeNodeProps(pages[i]).isPage(null));
			assertEquals(i, VPageTreeNodeProps.getVPageTreeNodeProps(pages[i]).numPagesBefore(null));
		}
		PDFReference nodeA = store.getRootDict().pdfReferenceValue(null).dictValue(null).get("Pages")
			.dictValue(null).get("Kids").arrayValue(null).get(0).pdfReferenceValue(null);
		assertFalse(VPageTreeNodeProps.getVPageTreeNodeProps(nodeA).isPage(null));
	}

	@Test
	public void rotatedPageGeometry() throws Exception {
		assertRect(10, 20, 110, 70, VPageProps.getCropBox(pages[2]).floatRectValue(null));
		AffineTransform m = VPageProps.getDefaultTransform(pages[2]).affineTransformValue(null);
		// turned clockwise: the crop box's lower left corner is the top left of the view
		assertPoint(0, 0, m, 10, 20);
		assertPoint(0, 100, m, 110, 20);
		assertPoint(50, 0, m, 10, 70);
		assertRect(0, 0, 50, 100, VPageProps.getCropBox(pages[2]).floatRectValue(null).transformRect(m));
		// unturned: y runs down from the crop box's top
		AffineTransform m0 = VPageProps.getDefaultTransform(pages[0]).affineTransformValue(null);
		assertPoint(0, 0, m0, 0, 792);
		assertPoint(612, 792, m0, 612, 0);
	}

	@Test
	public void annotationBoxAndPageActions() throws Exception {
		PDFReference annot = pages[1].dictValue(null).get("Annots").arrayValue(null).get(0).pdfReferenceValue(null);
		assertRect(50, 60, 70, 90, VAnnotBoundingBox.getVAnnotBoundingBox(annot).floatRectValue(null));
		PDFReference open = VAdditionalAction.getAdditionalAction("O", pages[1], null);
		assertEquals("URI", open.dictValue(null).get("S").nameValue(null));
		assertEquals("http://example.com/", open.dictValue(null).get("URI").stringValue(null));
		assertNull(VAdditionalAction.getAdditionalAction("C", pages[1], null));
		assertNull(VAdditionalAction.getAdditionalAction("O", pages[0], null));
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
