package com.adobe.acrobat.gui;

import com.adobe.pe.util.PEUtil;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Puts a file dialog, when it appears, at the top left corner of the window that holds the panel
 * (clamped to the screen), where some systems would place it elsewhere.
 */
public class FileDialogMover extends ComponentAdapter {
	private Component panel;

	public FileDialogMover(Component panel) {
		this.panel = panel;
	}

	public void componentShown(ComponentEvent e) {
		Frame f = PEUtil.getFrame(panel);
		// With no frame, the dialog stays where the system put it.
		if (f != null) {
			Point p = f.getLocation();
			// A frame partly off the top or left edge would give negative coordinates. Only those
			// edges are clamped.
			e.getComponent().setLocation(Math.max(0, p.x), Math.max(0, p.y));
		}
	}
}
