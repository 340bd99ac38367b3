/*
 * Serves as the mouse listener and strobe container for a viewing context's panel. When its mouse
 * handlers see a popup gesture, it shows a page-navigation menu built once from that context's
 * commands. Strobe activation is passed on to every child through StrobeUtils.
 */
package com.adobe.acrobat.gui;

import com.adobe.pe.awt.StrobeContainer;
import com.adobe.pe.awt.StrobeUtils;
import com.adobe.pe.notify.Transaction;

import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * A panel of a viewing context: it switches its children's strobes and pops up the context's
 * command menu.
 */
public class BasicPanel extends Panel implements MouseListener, StrobeContainer {
	private static final String[] popupCommands = {
		"PrevPage", "NextPage", "-", "ActualSize", "FitPage", "FitWidth", "-", "FirstPage", "LastPage" };

	protected AcroViewContext context;
	private PopupMenu popup;

	public BasicPanel(AcroViewContext context) {
		this.context = context;
	}

	/**
	 * A press counts if it is the platform trigger or the right button is held; a release only
	 * counts as the platform trigger, which covers systems that signal popups on release.
	 */
	public static boolean isPopupEvent(MouseEvent e) {
		return e.isPopupTrigger() || (e.getModifiersEx() & InputEvent.BUTTON3_DOWN_MASK) != 0;
	}

	private void popUp(MouseEvent e) {
		// The menu is built on first use and kept for later popups.
		if (popup == null) {
			popup = new PopupMenu();
			ViewerFrame.addCommandItems(popup, context, popupCommands, null);
			// AWT requires the menu's parent to contain the component it is shown over.
			add(popup);
		}
		// The coordinates are relative to the component that received the event.
		popup.show(e.getComponent(), e.getX(), e.getY());
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		if (isPopupEvent(e))
			popUp(e);
	}

	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger())
			popUp(e);
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void setStrobeActive(Transaction transaction, boolean active) {
		StrobeUtils.setAllStrobesActive(transaction, this, active);
	}
}
