package com.adobe.acrobat.gui;

import com.adobe.acrobat.util.Util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * Asks for the URL to open; the URLs opened before (ReaderPrefs' history) are listed below the
 * field, and choosing one puts it into the field (a double click opens it).
 */
public class URLDialog extends TransactionDialog implements ItemListener {
	private TextField field = new TextField(50);
	private List history = new List(5);

	URLDialog(Frame frame) {
		super(frame, Util.getDialogString("OpenURL:Title"));
		Panel top = new Panel(new BorderLayout(5, 5));
		top.add(new Label(Util.getDialogString("OpenURL:Prompt")), "North");
		top.add(field, "Center");
		Panel p = new Panel(new BorderLayout(5, 5));
		p.add(top, "North");
		p.add(new Label(Util.getDialogString("OpenURL:History")), "Center");
		p.add(history, "South");
		add(p, "Center");
		field.addKeyListener(this);
		history.addItemListener(this);
		history.addActionListener(this);
	}

	protected void populate() {
		Vector urls = ReaderPrefs.getHistory();
		// The history is listed in its own order, and its first entry prefills the field.
		for (int i = 0; i < urls.size(); i++)
			history.add((String) urls.elementAt(i));
		if (urls.size() > 0)
			field.setText((String) urls.elementAt(0));
		// Selected, so typing replaces the prefilled URL.
		field.selectAll();
	}

	public void itemStateChanged(ItemEvent e) {
		// getSelectedItem is null when the event deselects, and the field is then left as it is.
		if (history.getSelectedItem() != null)
			field.setText(history.getSelectedItem());
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == history) {
			// An action from an AWT List is a double click or Enter on an item, and the command is
			// that item's text.
			field.setText(e.getActionCommand());
			ok();
		} else
			super.actionPerformed(e);
	}

	public void windowOpened(WindowEvent e) {
		field.requestFocus();
	}

	/**
	 * The URL typed, or null when the dialog was cancelled or the field left empty; text that is
	 * not a URL throws.
	 */
	public URL getURL() throws MalformedURLException {
		// Whitespace alone counts as empty.
		String s = field.getText().trim();
		if (wasCanceled || s.length() == 0)
			return null;
		return new URL(s);
	}
}
