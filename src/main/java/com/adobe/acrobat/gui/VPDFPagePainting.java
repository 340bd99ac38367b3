package com.adobe.acrobat.gui;

import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.painting.Painting;
import com.adobe.pe.painting.VPainting;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.interactive.annotation.AnnotationFilter;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.PageDrawer;
import org.apache.pdfbox.rendering.PageDrawerParameters;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.Vector;

/**
 * A visible page's content, rendered by PDFBox at the view's scale (the page transform: default
 * transform times scale) and drawn where the galley transform puts the page. With the greek text
 * preference on, text smaller than its limit in pixels is drawn as grey bars. The image is kept
 * until the scale, the page or those preferences change.
 */
class VPDFPagePainting extends VPainting {
	private VisiblePage vp;
	private BufferedImage image;
	private float imageScale;
	private COSDictionary imagePage;
	private PDDocument imageDocument;
	private int imageGreekLimit;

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
		// A limit of 0 turns greeking off, since every glyph's size is at least 0.
		final int greekLimit = ReaderPrefs.fGreekText.booleanValue(requester) ? ReaderPrefs.fGreekTextLimit.intValue(requester) : 0;
		// The image is rendered again only when one of these differs. Page and document are
		// compared by identity.
		if (image == null || scale != imageScale || pageDict != imagePage || doc != imageDocument || greekLimit != imageGreekLimit) {
			image = null; // let the old one go before rendering the new
			PDFRenderer renderer = new PDFRenderer(doc) {
				protected PageDrawer createPageDrawer(PageDrawerParameters parameters) throws IOException {
					return new PageDrawer(parameters) {
						{ setAnnotationFilter(getAnnotationsFilter()); } // the renderer's, as PDFRenderer's own does
						protected void showFontGlyph(Matrix m, PDFont font, int code, Vector displacement) throws IOException {
							Graphics2D g = getGraphics();
							float height = m.getScalingFactorY();
							// The glyph's height in device pixels is its text-space height times
							// the graphics' scale, the square root of the determinant. Height 10
							// at scale 2 gives 20, so it is greyed under a limit of 24.
							if (Math.abs(height) * Math.sqrt(Math.abs(g.getTransform().getDeterminant())) >= greekLimit)
								super.showFontGlyph(m, font, code, displacement);
							else {
								g.setColor(Color.lightGray);
								// The bar starts at the glyph origin. It is as wide as the glyph's
								// advance and half as tall as the glyph.
								g.fill(new Rectangle2D.Float(m.getTranslateX(), m.getTranslateY(), displacement.getX() * m.getScalingFactorX(), height / 2));
							}
						}
					};
				}
			};
			// a note without an appearance is drawn by its view, with the built-in icon
			renderer.setAnnotationsFilter(new AnnotationFilter() {
				public boolean accept(PDAnnotation a) {
					return !("Text".equals(a.getSubtype()) && a.getAppearance() == null);
				}
			});
			// PDFBox counts pages from 0 and renders scale 1 at 72 dpi, so pageNum must be
			// zero-based.
			image = renderer.renderImage(vp.pageNum, scale);
			// The cache key is stored only after a successful render, so a failed render leaves
			// image null and is tried again.
			imageScale = scale;
			imagePage = pageDict;
			imageDocument = doc;
			imageGreekLimit = greekLimit;
		}
		// The painting keeps this image even if a later computation replaces the field.
		final BufferedImage img = image;
		final int x = where.x, y = where.y;
		return new Painting() {
			public void paint(Graphics g) {
				g.drawImage(img, x, y, null);
			}
		};
	}
}
