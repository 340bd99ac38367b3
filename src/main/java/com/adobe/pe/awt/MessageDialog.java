package com.adobe.pe.awt;

import com.adobe.pe.util.PEUtil;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A modal dialog with a message and a row of buttons (OK when none are given). Closing it, or
 * disposing of it from elsewhere, counts as choosing the last button.
 */
public class MessageDialog extends Dialog implements ActionListener {
	private static final int kWrapWidth = 400;
	/**
	 * Index of the last button: the answer when the dialog is closed or disposed without a click.
	 */
	private int lastButton;
	private int choice;

	public MessageDialog(Frame frame, String title, String message, String... buttons) {
		super(frame, title, true);
		// With no buttons given there is a single OK button.
		if (buttons.length == 0)
			buttons = new String[] { PEUtil.getString("General:OK") };
		lastButton = buttons.length - 1;
		Panel text = new Panel(new FlowLayout(FlowLayout.LEFT, 15, 15));
		text.add(new MultilineLabel(message, kWrapWidth));
		add(text, BorderLayout.CENTER);
		Panel row = new Panel(new FlowLayout(FlowLayout.CENTER, 10, 8));
		for (int i = 0; i < buttons.length; i++) {
			Button button = new Button(buttons[i]);
			// The action command carries the button's index for actionPerformed.
			button.setActionCommand(String.valueOf(i));
			button.addActionListener(this);
			row.add(button);
		}
		add(row, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		pack();
		setResizable(false);
		setLocationRelativeTo(frame);
	}

	/**
	 * Shows the dialog until a button is chosen; returns the chosen button's index.
	 */
	public int runDialog() {
		// Reset first, so closing the window reports the last button. setVisible blocks until
		// dispose because the dialog is modal.
		choice = lastButton;
		setVisible(true);
		return choice;
	}

	public void actionPerformed(ActionEvent e) {
		choice = Integer.parseInt(e.getActionCommand());
		dispose();
	}

	/**
	 * Asks with the button and a Cancel button; true when the button is chosen.
	 */
	public static boolean run(Frame frame, String title, String message, String button) {
		// Cancel is the last button, so closing the window also counts as Cancel.
		return new MessageDialog(frame, title, message, button, PEUtil.getString("General:Cancel")).runDialog() == 0;
	}
}
