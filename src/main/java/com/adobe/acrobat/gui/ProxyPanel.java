package com.adobe.acrobat.gui;

import com.adobe.acrobat.util.Util;

import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;

/**
 * The Proxy tab: the http proxy's host and port, kept as preferences under the names of Java's
 * own proxy properties (http.proxyHost, http.proxyPort) and put in force when saved.
 */
public class ProxyPanel extends GroupBox {
	/**
	 * fields[i] goes with ReaderPrefs.proxyKeys[i]: the host first, then the port.
	 */
	private TextField[] fields = { new TextField(30), new TextField(6) };

	public ProxyPanel() {
		super(Util.getDialogString("Prefs:Proxy"));
		setInsets(new Insets(20, 10, 10, 10));
		setLayout(new RowLayout(1));
		add(new Label(Util.getDialogString("Prefs:ProxyHost")));
		add(fields[0]);
		add(new Label(Util.getDialogString("Prefs:ProxyPort")));
		add(fields[1]);
	}

	/** Shows the settings in force. */
	public void init() {
		for (int i = 0; i < ReaderPrefs.proxyKeys.length; i++)
			fields[i].setText(ReaderPrefs.getProperty(ReaderPrefs.proxyKeys[i], ""));
	}

	/** Keeps the settings typed and puts them in force; an empty field means no proxy. */
	public void save() {
		for (int i = 0; i < ReaderPrefs.proxyKeys.length; i++) {
			// Trimmed, so a field holding only blanks counts as empty.
			String value = fields[i].getText().trim();
			ReaderPrefs.setProperty(ReaderPrefs.proxyKeys[i], value);
			// An empty value removes the Java property, so no proxy stays in force from earlier.
			if (value.length() == 0)
				System.clearProperty(ReaderPrefs.proxyKeys[i]);
			else
				System.setProperty(ReaderPrefs.proxyKeys[i], value);
		}
	}
}
