package com.adobe.acrobat.gui;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Pages shown one at a time, chosen by clicking their named tabs in a row above them.
 */
public class TabbedPane extends Panel {
	private CardLayout cards = new CardLayout();
	private Panel pages = new Panel(cards);
	private Vector names = new Vector();
	private int selected;
	private Tabs tabs = new Tabs();

	public TabbedPane() {
		setLayout(new BorderLayout());
		add(tabs, "North");
		add(pages, "Center");
	}

	/**
	 * Each page is held in a native panel of its own: a lightweight page among the cards would
	 * have its native neighbours' windows cut away where it lies, even while it is hidden.
	 */
	public void addTab(String name, Component page) {
		Panel holder = new Panel(new BorderLayout());
		holder.add(page, "Center");
		names.addElement(name);
		pages.add(holder, name);
		// The row's preferred width depends on the names, so the next layout asks for it again.
		tabs.invalidate();
	}

	public void selectTab(String name) {
		// An unknown name gives -1, so no tab is drawn raised, and CardLayout.show leaves the page
		// as it is.
		selected = names.indexOf(name);
		cards.show(pages, name);
		tabs.repaint();
	}

	/** The row of tabs; tab i spans x from left(i) to left(i + 1). */
	class Tabs extends Canvas {
		Tabs() {
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					for (int i = 0; i < names.size(); i++)
						if (e.getX() >= left(i) && e.getX() < left(i + 1))
							selectTab((String) names.elementAt(i));
				}
			});
		}

		private FontMetrics metrics() {
			Font f = getFont();
			// getFont is null until the canvas has a font of its own or from a parent, so text is
			// measured in a fallback font.
			return getFontMetrics(f != null ? f : new Font("Dialog", Font.PLAIN, 12));
		}

		int left(int i) {
			int x = 2;
			for (int j = 0; j < i; j++)
				x += metrics().stringWidth((String) names.elementAt(j)) + 20;
			return x;
		}

		public Dimension getPreferredSize() {
			return new Dimension(left(names.size()) + 2, metrics().getHeight() + 10);
		}

		public void paint(Graphics g) {
			FontMetrics fm = metrics();
			int h = getHeight() - 1;
			g.setColor(getBackground().darker());
			g.drawLine(0, h, getWidth(), h);
			for (int i = 0; i < names.size(); i++) {
				// Unselected tabs start 3 lower. The 2 taken off the width leaves a gap between
				// tabs.
				int x = left(i), w = left(i + 1) - x - 2, top = i == selected ? 0 : 3;
				g.setColor(getBackground());
				g.fillRect(x, top, w, h - top + 1);
				g.setColor(getBackground().darker());
				// The selected tab's fill covers the base line under it, and its outline stops
				// below the canvas, so it seems joined to the page.
				g.drawRect(x, top, w, h - top + (i == selected ? 1 : 0));
				g.setColor(getForeground());
				g.drawString((String) names.elementAt(i), x + 10, top + 4 + fm.getAscent());
			}
		}
	}
}
