package com.adobe.acrobat.gui;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.painting.Painting;
import com.adobe.pe.painting.VPainting;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * The galley of a view, in galley coordinates: for each visible page its drop shadow, its
 * border, white paper and the page's own painting. Nothing is drawn without a document.
 */
class VGalleyPainting extends VPainting {
	private PageView pv;

	VGalleyPainting(PageView pv) {
		this.pv = pv;
	}

	protected Painting computePainting(Requester requester) throws Exception {
		final Vector rects = new Vector();
		final Vector paintings = new Vector();
		// Rectangles and paintings are read now, through the requester, so that paint needs none.
		int[] pages = pv.getVisiblePageNumbers(requester);
		for (int i = 0; i < pages.length; i++) {
			Rectangle r = pv.getPageRectangle(pages[i], requester);
			if (r != null) {
				rects.addElement(r);
				// Both vectors grow together and stay aligned; pages without a rectangle are left
				// out of both.
				paintings.addElement(pv.getPagePainting(pages[i], requester)); // may be null
			}
		}
		// No visible page with a rectangle means no painting at all.
		if (rects.isEmpty())
			return null;
		return new Painting() {
			public void paint(Graphics g) throws Exception {
				int b = PageView.kPageBorderThickness, s = PageView.kDropShadowThickness;
				for (int i = 0; i < rects.size(); i++) {
					Rectangle r = (Rectangle) rects.elementAt(i);
					g.setColor(Color.darkGray);
					// The shadow is the border box (the page grown by b on each side) moved s
					// right and down. It is drawn first, so the border covers all of it but the
					// offset.
					g.fillRect(r.x - b + s, r.y - b + s, r.width + 2 * b, r.height + 2 * b);
					g.setColor(Color.black);
					g.fillRect(r.x - b, r.y - b, r.width + 2 * b, r.height + 2 * b);
					g.setColor(Color.white);
					g.fillRect(r.x, r.y, r.width, r.height);
					Painting p = (Painting) paintings.elementAt(i);
					if (p != null)
						p.paint(g);
				}
			}
		};
	}
}
