package com.adobe.acrobat.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the visible children out one to a row, top to bottom, each at its preferred height and
 * the container's full width inside its insets, with gap pixels between rows.
 */
public class RowLayout implements LayoutManager {
	private int gap;

	public RowLayout(int gap) {
		this.gap = gap;
	}

	public void addLayoutComponent(String name, Component c) {
	}

	public void removeLayoutComponent(Component c) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		int w = 0, h = 0, n = 0;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			if (c.isVisible()) {
				Dimension d = c.getPreferredSize();
				w = Math.max(w, d.width);
				h += d.height;
				n++;
			}
		}
		// Gaps fall only between rows: n rows get n-1 gaps, and none when there are no rows. For
		// example, heights 20 and 30 with a gap of 1 give 51 plus the insets.
		return new Dimension(w + in.left + in.right, h + Math.max(0, n - 1) * gap + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int y = in.top, w = parent.getWidth() - in.left - in.right;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			if (c.isVisible()) {
				int h = c.getPreferredSize().height;
				c.setBounds(in.left, y, w, h);
				// Invisible children take no row and keep their old bounds.
				y += h + gap;
			}
		}
	}
}
