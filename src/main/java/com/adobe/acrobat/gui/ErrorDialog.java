/*
 * Splits the message on newlines, shows one label per line in a modal dialog, and returns from the
 * constructor only after the dialog is closed and disposed.
 */
package com.adobe.acrobat.gui;

import com.adobe.acrobat.util.Util;
import com.adobe.pe.util.PEUtil;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.StringTokenizer;

/**
 * Shows an error message and waits until it is closed.
 */
public class ErrorDialog extends BasicDialog {
	public ErrorDialog(Frame frame, Throwable e) {
		this(frame, PEUtil.getThrowableMessage(e, false));
	}

	public ErrorDialog(Frame frame, String message) {
		super(frame, Util.getAcroViewContextString("ErrorDialog:Title"), true);
		// StringTokenizer skips empty tokens, so "a\n\nb" gives two labels and drops the blank
		// line.
		StringTokenizer lines = new StringTokenizer(message, "\n");
		Panel text = new Panel(new GridLayout(0, 1));
		while (lines.hasMoreTokens())
			text.add(new Label(lines.nextToken()));
		add(text, "Center");
		pack();
		restoreLocation();
		// Blocks here because the dialog is modal; dispose runs once the user closes it.
		setVisible(true);
		dispose();
	}

	protected void arrangeButtons() {
		buttons.add(ok);
	}
}
