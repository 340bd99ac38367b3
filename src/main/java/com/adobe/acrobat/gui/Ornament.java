package com.adobe.acrobat.gui;

import com.adobe.pe.awt.MouseTransactionClient;
import com.adobe.pe.awt.VRectangle;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.painting.VPainting;
import com.adobe.pe.vtypes.VString;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;

/**
 * Something drawn over the galley of a view (a link, a note, a highlight). Bounds and painting
 * are in galley coordinates. By default an ornament has no bounds, cursor, status text or
 * painting, and takes no part in the mouse.
 */
public class Ornament {
	protected PageView pv;
	protected VRectangle vBounds;
	protected VPainting vPainting;
	private Window popupWindow;

	public Ornament(PageView pv) {
		this.pv = pv;
	}

	/** The bounds in galley coordinates; the value may be null. */
	public VRectangle getVBounds() {
		// Made on first use with a null value. A subclass that has real bounds sets vBounds before
		// this is first called.
		if (vBounds == null)
			vBounds = new VRectangle(null);
		return vBounds;
	}

	/** What the ornament draws, or a value of null. */
	public VPainting getVPainting() {
		// Made on first use with a null value, just like the bounds.
		if (vPainting == null)
			vPainting = new VPainting(null);
		return vPainting;
	}

	/** The cursor over the ornament, or null for the page's own. */
	public Cursor getCursor(Requester requester) throws Exception {
		// Null keeps the page's own cursor.
		return null;
	}

	/** The status text shown while hovering, or null. */
	public VString getStatusVString() {
		return null;
	}

	/** Whether the ornament takes the hover at that galley point. */
	public boolean mouseHover(Requester requester, Point point) throws Exception {
		return false;
	}

	/** The client for a press inside the bounds, or null to let others have it. */
	public MouseTransactionClient wantsMouseTransactionControl(Transaction transaction, MouseEvent event)
			throws Exception {
		return null;
	}

	/** Called when the ornament's page leaves the view. */
	public void isInvisible(Requester requester) throws Exception {
	}

	/**
	 * True while a window set through setPopupWindow is held; setting null clears it.
	 */
	public boolean hasPopupWindow() {
		return popupWindow != null;
	}

	/** The window the ornament has opened (a note's), brought forward over full screen. */
	public Window getPopupWindow() {
		return popupWindow;
	}

	public void setPopupWindow(Window window) {
		popupWindow = window;
	}
}
