package com.adobe.acrobat.gui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * A panel framed by an etched line with its title set into the top edge; its insets (by default
 * 20, 10, 10, 10) keep the children inside the frame.
 */
public class GroupBox extends Panel {
	private String title;
	private Insets insets = new Insets(20, 10, 10, 10);

	public GroupBox(String title) {
		this.title = title;
	}

	/**
	 * The same Insets object is returned each time, and setInsets replaces it.
	 */
	public Insets getInsets() {
		return insets;
	}

	public void setInsets(Insets i) {
		insets = i;
	}

	public void paint(Graphics g) {
		FontMetrics fm = g.getFontMetrics();
		Dimension d = getSize();
		// The frame's top edge sits at half the ascent, so the line runs through the middle of the
		// title.
		int y = fm.getAscent() / 2 + 1;
		g.setColor(getBackground().darker());
		g.drawRect(2, y, d.width - 6, d.height - y - 4);
		g.setColor(getBackground().brighter());
		// A light rectangle one pixel right and below the dark one gives the etched look.
		g.drawRect(3, y + 1, d.width - 6, d.height - y - 4);
		g.setColor(getBackground());
		// Background is painted behind the title to cut the frame line. It spans 4 pixels either
		// side of the text, which starts at x = 12.
		g.fillRect(8, 0, fm.stringWidth(title) + 8, fm.getHeight());
		g.setColor(getForeground());
		g.drawString(title, 12, fm.getAscent());
		// Children are painted over the frame.
		super.paint(g);
	}
}
