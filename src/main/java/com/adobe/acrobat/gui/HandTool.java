package com.adobe.acrobat.gui;

import com.adobe.acrobat.util.Util;
import com.adobe.pe.awt.MouseTransactionClient;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.vtypes.VString;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * The hand tool: dragging moves the galley with the mouse.
 */
class HandTool extends Tool {
	private static HandTool theHandTool;

	private HandTool() {
		super(new VString(Util.getDialogString("Tool:Hand")), null);
	}

	/**
	 * One shared instance, created on first use. Synchronized so that only one is made.
	 */
	static synchronized HandTool getHandTool() {
		if (theHandTool == null)
			theHandTool = new HandTool();
		return theHandTool;
	}

	static void register() {
		registerTool("Hand", getHandTool());
	}

	public MouseTransactionClient wantsMouseTransactionControl(Transaction t, PageView page, MouseEvent evt) {
		return new Drag(page);
	}

	/**
	 * Points come in galley coordinates, which move as the view scrolls; the point in the window
	 * is the galley point less the scroll position of the moment.
	 */
	static class Drag implements MouseTransactionClient {
		private PageView pv;
		private Point startScroll;
		private Point startInWindow;

		Drag(PageView pv) {
			this.pv = pv;
		}

		public void mousePressed(Transaction t, MouseEvent e) throws Exception {
			startScroll = pv.getScrollPosition(t);
			// The press point in window coordinates. It stays fixed for the whole drag.
			startInWindow = new Point(e.getX() - startScroll.x, e.getY() - startScroll.y);
		}

		public void mouseDragged(Transaction t, Point p) throws Exception {
			Point scroll = pv.getScrollPosition(t);
			// The distance moved in the window since the press. For example, pressing at galley
			// (300,400) with scroll (100,200) puts the press at window (200,200). Dragging to
			// galley (310,390) at the same scroll gives dx = 10, dy = -10.
			int dx = p.x - scroll.x - startInWindow.x;
			int dy = p.y - scroll.y - startInWindow.y;
			// Measured from the starting scroll, not the last one, so errors do not build up. The
			// example above scrolls to (90,210).
			pv.scrollTo(t, new Point(startScroll.x - dx, startScroll.y - dy));
			// Strobes are notified on every move, not only when the drag ends.
			t.notifyStrobes();
		}

		public void mouseReleased(Transaction t, Point p) throws Exception {
			PVNavigation.followCentre(t, pv);
		}

		public void mouseAborted(Transaction t) throws Exception {
		}
	}
}
