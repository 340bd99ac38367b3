package com.adobe.acrobat.gui;

import com.adobe.acrobat.util.Util;
import com.adobe.pe.awt.MessageDialog;
import com.adobe.pe.util.PEUtil;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;

/**
 * The viewer's dialogs: OK and Cancel buttons at the bottom, Enter and Escape for them, and the
 * place each kind of dialog was last shown.
 */
public class BasicDialog extends Dialog implements ActionListener, KeyListener, WindowListener {
	/**
	 * Shared by all dialogs and keyed by class name, so each kind of dialog remembers its own
	 * place, in memory only.
	 */
	private static Hashtable locations = new Hashtable();

	protected Frame frame;
	protected Button ok;
	protected Button cancel;
	protected Panel buttons = new Panel();
	protected Panel okCancelPanel = new Panel(new FlowLayout(FlowLayout.RIGHT));
	protected boolean wasCanceled = false;

	public BasicDialog(Frame frame, String title) {
		this(frame, title, true);
	}

	public BasicDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		this.frame = frame;
		setLayout(new BorderLayout(5, 5));
		ok = new Button(PEUtil.getString("General:OK"));
		cancel = new Button(PEUtil.getString("General:Cancel"));
		ok.addActionListener(this);
		cancel.addActionListener(this);
		// Runs in the constructor, before subclass fields are initialised, so overrides may use
		// only inherited fields.
		arrangeButtons();
		okCancelPanel.add(buttons);
		add(okCancelPanel, BorderLayout.SOUTH);
		addWindowListener(this);
		addKeyListener(this);
	}

	/**
	 * Puts the buttons into their panel; subclasses add their own.
	 */
	protected void arrangeButtons() {
		buttons.setLayout(new GridLayout(1, 2, 5, 5));
		buttons.add(ok);
		buttons.add(cancel);
	}

	public void ok() {
		// Reset so that a dialog shown again reports the latest choice.
		wasCanceled = false;
		close();
	}

	public void cancel() {
		wasCanceled = true;
		close();
	}

	public boolean didUserCancel() {
		return wasCanceled;
	}

	private void close() {
		// A dialog that was never shown leaves no place behind.
		if (isShowing())
			locations.put(getClass().getName(), getLocation());
		setVisible(false);
	}

	/**
	 * Moves the dialog where this kind of dialog was last closed, or centres it on its frame.
	 */
	public void restoreLocation() {
		Point p = (Point) locations.get(getClass().getName());
		// Centres only on a showing frame, because getLocationOnScreen throws otherwise. For
		// example, a frame of 800x600 at (100,50) and a dialog of 300x200 give (350,250); this
		// needs pack first.
		if (p == null && frame != null && frame.isShowing()) {
			Point f = frame.getLocationOnScreen();
			p = new Point(f.x + (frame.getWidth() - getWidth()) / 2, f.y + (frame.getHeight() - getHeight()) / 2);
		}
		if (p != null)
			setLocation(Math.max(0, p.x), Math.max(0, p.y));
	}

	/**
	 * Puts a one-field row in the dialog's centre: the prompt, a text field (Enter and Escape
	 * work in it) and what follows it. Returns the field.
	 */
	protected TextField addFieldRow(String prompt, String text, String suffix) {
		// 6 columns wide.
		TextField field = new TextField(text, 6);
		field.addKeyListener(this);
		Panel row = new Panel(new FlowLayout(FlowLayout.LEFT));
		row.add(new Label(prompt));
		row.add(field);
		row.add(new Label(suffix));
		// BorderLayout lays out only the last component added at CENTER, so a dialog can have one
		// such row.
		add(row, BorderLayout.CENTER);
		return field;
	}

	/** Refuses the field's entry with the message, then selects it for another try. */
	protected void refuse(TextField field, String message) {
		new MessageDialog(frame, Util.getDialogString("Dialog:InvalidEntry"), message).runDialog();
		field.selectAll();
		field.requestFocus();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == ok)
			ok();
		else if (e.getSource() == cancel)
			cancel();
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		// Works in the dialog and in every field made by addFieldRow.
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			ok();
		else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			cancel();
	}

	public void keyTyped(KeyEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		// Closing the window counts as Cancel.
		cancel();
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}
}
