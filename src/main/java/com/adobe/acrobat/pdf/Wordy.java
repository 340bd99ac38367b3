package com.adobe.acrobat.pdf;

import com.adobe.acrobat.sidecar.FloatRect;

import java.awt.Point;

/**
 * A page's text, one offset per character, with each character's box in page space (null for
 * the spaces and line ends put between words and lines).
 */
public class Wordy {
	private final String text;
	private final FloatRect[] boxes;

	public Wordy(String text, FloatRect[] boxes) {
		this.text = text;
		this.boxes = boxes;
	}

	public String getText() {
		return text;
	}

	public FloatRect getCharBox(int offset) {
		// offset must lie in [0, text length); separators give null.
		return boxes[offset];
	}

	/** The union of the boxes of [offset, offset + length), or null when none has a box. */
	public FloatRect getBounds(int offset, int length) {
		FloatRect r = null;
		// The range is clipped to the text, so a negative offset or an overlong length is trimmed
		// rather than throwing.
		for (int i = Math.max(offset, 0); i < Math.min(offset + length, boxes.length); i++)
			if (boxes[i] != null)
				r = r == null ? boxes[i] : r.union(boxes[i]);
		return r;
	}

	/**
	 * A match of s as a Point (offset, length), or null. from < to searches forward for the
	 * first match starting in [from, to); otherwise it searches backward for the last one
	 * starting in [to, from]. Offsets beyond the text are taken as its ends.
	 */
	public Point findString(String s, int from, int to, boolean wholeWords, boolean matchCase) {
		int n = s.length();
		boolean forward = from < to;
		int lo = Math.max(forward ? from : to, 0);
		// hi is capped so that a match fits in the text. Example: text length 10, s length 3, from
		// 0, to 20 give lo 0 and hi 7.
		int hi = Math.min(forward ? to - 1 : from, text.length() - n);
		// An empty s never matches.
		if (n == 0)
			return null;
		// When s is longer than the searched part, hi < lo and the loop does not run.
		for (int k = 0; k <= hi - lo; k++) {
			int i = forward ? lo + k : hi - k;
			if (text.regionMatches(!matchCase, i, s, 0, n)
				&& (!wholeWords || (!isWordChar(i - 1) && !isWordChar(i + n))))
				return new Point(i, n);
		}
		return null;
	}

	private boolean isWordChar(int i) {
		return i >= 0 && i < text.length() && Character.isLetterOrDigit(text.charAt(i));
	}
}
