package com.adobe.acrobat.gui;

import com.adobe.pe.awt.VScrollbar;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Scrolling a view by a screen or a line. In single page layout, scrolling past the top or
 * bottom of the page moves to the previous or next page.
 */
class PVNavigation {
	static void pageScroll(Transaction t, PageView pv, boolean up, boolean line) throws Exception {
		Rectangle ap = pv.getAperture(t);
		// Clamped at 0, so scrolling up from a centred galley finds nothing left above.
		int y = Math.max(0, ap.y); // a galley shorter than the view is centred, at a negative offset
		int delta = line ? VScrollbar.kUnitIncrement : ap.height;
		int max = pv.getVScrollMax(t);
		boolean singlePage = pv.getPageLayout(t).equals(PageView.SinglePage_K);
		int page = pv.getCurrentPage(t);
		pv.suspendNavigation(t);
		// Scroll inside the galley while there is room. Each step is clamped: from y=30 going up
		// by 50, the view stops at 0.
		if (up ? y > 0 : y < max) {
			pv.scrollTo(t, new Point(ap.x, up ? Math.max(0, y - delta) : Math.min(max, y + delta)));
			followCentre(t, pv);
		} else if (singlePage && (up ? page > 0 : page < pv.getNumPages(t) - 1)) {
			// the other page shows from its bottom going up, from its top going down
			pv.goToPageGalley(t, up ? page - 1 : page + 1);
			// The scroll maximum is read again after the page change, because the new page's
			// galley can have a different height.
			pv.scrollTo(t, new Point(ap.x, up ? pv.getVScrollMax(t) : 0));
		}
		pv.resumeNavigation(t);
	}

	/** The page at the centre of the view becomes current (not in single page layout). */
	static void followCentre(Transaction t, PageView pv) throws Exception {
		if (pv.getPageLayout(t).equals(PageView.SinglePage_K))
			return;
		Rectangle now = pv.getAperture(t);
		// A negative result means no page lies under the centre, and the current page stays as it
		// is.
		int centre = pv.findPage(new Point(now.x + now.width / 2, now.y + now.height / 2), t);
		if (centre >= 0)
			pv.goToPageGalley(t, centre);
	}

	static boolean pageScrollEnabled(PageView pv, boolean up, Requester r) throws Exception {
		// Uses the same tests as pageScroll, so the command is enabled exactly when it would move
		// the view.
		int y = Math.max(0, pv.getScrollPosition(r).y);
		if (up ? y > 0 : y < pv.getVScrollMax(r))
			return true;
		if (!pv.getPageLayout(r).equals(PageView.SinglePage_K))
			return false;
		int page = pv.getCurrentPage(r);
		return up ? page > 0 : page < pv.getNumPages(r) - 1;
	}
}
