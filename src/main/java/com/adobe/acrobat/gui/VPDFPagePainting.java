package com.adobe.acrobat.gui;

import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.painting.Painting;
import com.adobe.pe.painting.VPainting;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * A visible page's content, rendered by PDFBox at the view's scale (the page transform: default
 * transform times scale) and drawn where the galley transform puts the page. The image is kept
 * until the scale or the page changes.
 */
class VPDFPagePainting extends VPainting {
	private VisiblePage vp;
	private BufferedImage image;
	private float imageScale;
	private COSDictionary imagePage;
	private PDDocument imageDocument;

	VPDFPagePainting(VisiblePage vp) {
		this.vp = vp;
	}

	protected Painting computePainting(Requester requester) throws Exception {
		PDFReference ref = vp.getPageRef(requester);
		Rectangle where = vp.vPageRectangle.rectangleValue(requester);
		if (ref == null || where == null)
			return null;
		float scale = vp.pv.getScale(requester);
		PDDocument doc = ref.getObjStore().getPDDocument(requester);
		COSDictionary pageDict = (COSDictionary) ref.getCOS(requester);
		if (image == null || scale != imageScale || pageDict != imagePage || doc != imageDocument) {
			image = null; // let the old one go before rendering the new
			int index = doc.getPages().indexOf(new PDPage(pageDict));
			PDFRenderer renderer = new PDFRenderer(doc);
			// a note without an appearance is drawn by its view, with the built-in icon
			renderer.setAnnotationsFilter(a -> !("Text".equals(a.getSubtype()) && a.getAppearance() == null));
			image = renderer.renderImage(index, scale);
			imageScale = scale;
			imagePage = pageDict;
			imageDocument = doc;
		}
		final BufferedImage img = image;
		final int x = where.x, y = where.y;
		return new Painting() {
			public void paint(Graphics g) {
				g.drawImage(img, x, y, null);
			}
		};
	}
}
