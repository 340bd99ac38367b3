package com.adobe.acrobat.gui;

import com.adobe.acrobat.sidecar.AffineTransform;
import com.adobe.acrobat.sidecar.FloatPoint;
import com.adobe.acrobat.util.Util;
import com.adobe.pe.awt.MouseTransactionClient;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.vtypes.VString;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * The zoom tool: a click zooms in to the next fixed zoom level, keeping the point clicked on
 * under the mouse.
 */
class ZoomTool extends Tool {
	private ZoomTool() {
		super(new VString(Util.getDialogString("Tool:Zoom")), null);
	}

	static void register() {
		registerTool("Zoom", new ZoomTool());
	}

	public Cursor getCursor(PageView page, Requester t) throws Exception {
		Cursor c = super.getCursor(page, t);
		// Falls back to a crosshair when the base tool gives no cursor.
		return c != null ? c : Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	}

	public MouseTransactionClient wantsMouseTransactionControl(Transaction t, final PageView page, MouseEvent evt) {
		return new MouseTransactionClient() {
			private Point pressed;

			public void mousePressed(Transaction t, MouseEvent e) throws Exception {
				pressed = e.getPoint();
			}

			public void mouseDragged(Transaction t, Point p) throws Exception {
			}

			public void mouseReleased(Transaction t, Point p) throws Exception {
				float scale = page.getScale(t);
				float next = ZoomValueSpec.nextZoomLevel(scale);
				// At the top of the table nextZoomLevel returns the scale itself, and the click
				// does nothing. The point kept is where the mouse was pressed, not released.
				if (next > scale)
					zoomAbout(t, page, pressed, next);
			}

			public void mouseAborted(Transaction t) throws Exception {
			}
		};
	}

	/**
	 * Sets the scale, then scrolls so that the galley point p (a point of page pageNum) is where
	 * it was in the window. Off the pages, the centre of the view is kept instead.
	 */
	static void zoomAbout(Transaction t, PageView pv, Point p, float newScale) throws Exception {
		int pageNum = pv.findPage(p, t);
		// Off the pages no galley transform can place the point, so only the scale changes.
		if (pageNum < 0) {
			pv.setScale(t, newScale);
			return;
		}
		Point scroll = pv.getScrollPosition(t);
		FloatPoint onPage = new FloatPoint(p.x, p.y);
		// Converted to page space before the scale changes, while the old galley transform still
		// applies.
		pv.getGalleyTransform(pageNum, t).getInverse().transformPoint(onPage, onPage);
		// Navigation stays suspended across the scale, page and scroll changes. It is resumed even
		// when the new transform is null.
		pv.suspendNavigation(t);
		pv.setScale(t, newScale);
		pv.goToPageGalley(t, pageNum);
		AffineTransform at = pv.getGalleyTransform(pageNum, t);
		if (at != null) {
			at.transformPoint(onPage, onPage);
			// Keeps the point's offset in the window. Pressed at (300, 400) with scroll (0, 200),
			// the offset is (300, 200); a new galley point of (700, 900) scrolls to (400, 700).
			pv.scrollTo(t, new Point(Math.round(onPage.x) - (p.x - scroll.x), Math.round(onPage.y) - (p.y - scroll.y)));
		}
		pv.resumeNavigation(t);
	}
}
