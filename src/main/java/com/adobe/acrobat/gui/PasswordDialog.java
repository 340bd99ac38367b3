package com.adobe.acrobat.gui;

import com.adobe.acrobat.util.Util;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.WindowEvent;

/**
 * Asks for a password, and for a user name too when built with one (the Authenticator's use).
 */
public class PasswordDialog extends BasicDialog {
	TextField user;
	TextField password = new TextField(20);

	PasswordDialog(Frame frame, String title, String prompt, String userName) {
		super(frame, title, true);
		Panel p = new Panel(new GridLayout(0, 1));
		p.add(new Label(prompt));
		// Without a user name, the dialog shows only the prompt and the password field.
		if (userName != null) {
			user = new TextField(userName, 20);
			user.addKeyListener(this);
			p.add(new Label(Util.getDialogString("Pass:User")));
			p.add(user);
			p.add(new Label(Util.getDialogString("Pass:Password")));
		}
		// The typed password shows as '*'.
		password.setEchoChar('*');
		password.addKeyListener(this);
		p.add(password);
		add(p, "Center");
		pack();
		restoreLocation();
	}

	/** Shows the dialog until it is closed. */
	void ask() {
		setVisible(true);
		// The dialog is modal, so setVisible returns only once it has closed.
		dispose();
	}

	public void windowOpened(WindowEvent e) {
		(user != null ? user : password).requestFocus();
	}

	/**
	 * Asks for a document's password; key names the prompt ("Pass:Open", "Pass:Owner"), which
	 * may name the security method as {0}. The password hash is the password as typed (PDFBox
	 * derives the key); null when the user cancels.
	 */
	public static String getPasswordHash(Frame frame, String method, String key) {
		PasswordDialog d = new PasswordDialog(frame, Util.getDialogString("Pass:Title"),
			Util.getDialogString(key, method), null);
		d.ask();
		// Null means only that the user cancelled. An empty field returns an empty string.
		return d.didUserCancel() ? null : d.password.getText();
	}
}
