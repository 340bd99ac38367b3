/*
 * A modal dialog that shows the program's name from the dialog strings and can only be dismissed.
 */
package com.adobe.acrobat.gui;

import com.adobe.acrobat.util.Util;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

/**
 * Names the program.
 */
class AboutDialog extends BasicDialog {
	AboutDialog(Frame frame) {
		super(frame, Util.getDialogString("About:Title"), true);
		Panel text = new Panel(new GridLayout(0, 1));
		text.add(new Label(Util.getDialogString("About:Name"), Label.CENTER));
		add(text, "Center");
		pack();
		restoreLocation();
	}

	/**
	 * Runs from BasicDialog's constructor and puts OK alone where OK and Cancel would go.
	 */
	protected void arrangeButtons() {
		buttons.add(ok);
	}
}
