package com.adobe.acrobat.gui;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * A left panel and a right component side by side, with a divider the user drags. The left
 * panel starts closed.
 */
public class SplitPane extends Panel {
	static final int kDefaultLeftWidth = 180;
	private static final int kDividerWidth = 5;

	private Panel leftPanel = new Panel(new BorderLayout());
	private Canvas divider = new Canvas() {
		public void paint(Graphics g) {
			g.setColor(Color.gray);
			g.drawLine(0, 0, 0, getHeight());
			g.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight());
		}
	};
	/**
	 * 0 means the left panel is closed.
	 */
	private int leftWidth = 0;

	public SplitPane(Component right) {
		setLayout(null);
		add(leftPanel);
		add(divider);
		add(right);
		divider.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
		divider.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				// getX() is relative to the divider, so the divider follows the mouse by the
				// distance it is dragged.
				setLeftWidth(leftWidth + e.getX());
			}
		});
		divider.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double-click toggles between closed and the default width.
				if (e.getClickCount() == 2)
					setLeftWidth(leftWidth == 0 ? kDefaultLeftWidth : 0);
			}
		});
	}

	public Panel getLeftPanel() {
		return leftPanel;
	}

	public void closeLeftPane() {
		setLeftWidth(0);
	}

	/** Opens the left panel at its default width. */
	public void resetDivider() {
		setLeftWidth(kDefaultLeftWidth);
	}

	private void setLeftWidth(int width) {
		// Clamped so the divider stays inside: 0 ≤ leftWidth ≤ width − 5.
		leftWidth = Math.max(0, Math.min(width, getWidth() - kDividerWidth));
		// Before the pane has a size, only the lower bound applies, so a width set early (such as
		// 180) is kept.
		if (getWidth() == 0)
			leftWidth = Math.max(0, width);
		doLayout();
		validate();
	}

	public void doLayout() {
		Dimension size = getSize();
		leftPanel.setBounds(0, 0, leftWidth, size.height);
		leftPanel.setVisible(leftWidth > 0);
		// the divider stays, so a closed panel can be dragged or double-clicked open again
		int x = leftWidth + kDividerWidth;
		divider.setBounds(leftWidth, 0, kDividerWidth, size.height);
		// Component 2 is the right component, the third one added. It takes the rest of the width:
		// width − leftWidth − 5.
		getComponent(2).setBounds(x, 0, size.width - x, size.height);
	}
}
