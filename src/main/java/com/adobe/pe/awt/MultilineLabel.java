/*
 * Breaks text into lines from the current font metrics and draws them top to bottom;
 * getPreferredSize and paint both recompute the breaks, so size and drawing agree.
 */
package com.adobe.pe.awt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
 * A label of several lines: it breaks at each newline and, when wrapWidth is positive, wraps
 * words to at most that many pixels.
 */
public class MultilineLabel extends Component {
	private String text;
	private int wrapWidth;

	public MultilineLabel(String text, int wrapWidth) {
		this.text = text == null ? "" : text;
		this.wrapWidth = wrapWidth;
	}

	private Vector lines(FontMetrics fm) {
		Vector lines = new Vector();
		// The limit -1 keeps trailing empty parts, so "a\n" gives two paragraphs and an empty last
		// line.
		String[] paragraphs = text.split("\n", -1);
		for (int i = 0; i < paragraphs.length; i++) {
			String line = null;
			String[] words = wrapWidth > 0 ? paragraphs[i].split(" ") : new String[] { paragraphs[i] };
			for (int j = 0; j < words.length; j++) {
				String longer = line == null ? words[j] : line + " " + words[j];
				// A word is never split: a line's first word is always taken, so a word wider than
				// wrapWidth stands alone on an over-wide line.
				if (line != null && fm.stringWidth(longer) > wrapWidth) {
					lines.addElement(line);
					longer = words[j];
				}
				line = longer;
			}
			lines.addElement(line);
		}
		return lines;
	}

	private FontMetrics metrics() {
		Font font = getFont();
		// With no font set or inherited from a parent, a 12-point plain Dialog font is measured.
		return getFontMetrics(font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 12));
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = metrics();
		Vector lines = lines(fm);
		int width = 0;
		for (int i = 0; i < lines.size(); i++)
			width = Math.max(width, fm.stringWidth((String) lines.elementAt(i)));
		return new Dimension(width, lines.size() * fm.getHeight());
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void paint(Graphics g) {
		FontMetrics fm = metrics();
		g.setFont(fm.getFont());
		g.setColor(getForeground());
		Vector lines = lines(fm);
		for (int i = 0; i < lines.size(); i++)
			g.drawString((String) lines.elementAt(i), 0, fm.getAscent() + i * fm.getHeight());
	}
}
