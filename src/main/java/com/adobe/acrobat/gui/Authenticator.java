package com.adobe.acrobat.gui;

import com.adobe.acrobat.util.Util;

import java.awt.Frame;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;

/**
 * Answers an http server's demand for a user and password. Built for a URL, it connects once:
 * only if the server demands them is the user asked (again after a refusal), and didUserCancel
 * tells whether the user gave up. The download then gets the answer that worked.
 */
public class Authenticator extends java.net.Authenticator {
	private Frame frame;
	private PasswordAuthentication answer;
	/**
	 * True while the constructor's probe runs, so every demand during the probe asks the user.
	 */
	private boolean probing = true;
	private boolean cancelled;

	public Authenticator(URL url, Frame frame) throws IOException {
		this.frame = frame;
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setAuthenticator(this);
		try {
			// The probe ends at 401 only when no answer was accepted; that is taken as the user
			// cancelling.
			cancelled = c.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED;
		} finally {
			// The connection is closed and probing ends even if the probe throws; the IOException
			// still propagates.
			c.disconnect();
			probing = false;
		}
	}

	public boolean didUserCancel() {
		return cancelled;
	}

	protected PasswordAuthentication getPasswordAuthentication() {
		// After the probe, the answer that was accepted is reused without asking. With no answer
		// yet, the user is asked.
		if (!probing && answer != null)
			return answer;
		PasswordDialog d = new PasswordDialog(frame, Util.getDialogString("Auth:Title"),
			Util.getDialogString("Auth:Prompt", getRequestingHost(), getRequestingPrompt()),
			answer == null ? "" : answer.getUserName());
		d.ask();
		// Returning null gives up on this demand.
		if (d.didUserCancel())
			return null;
		// Kept even if the server refuses it; the next demand during the probe asks again.
		answer = new PasswordAuthentication(d.user.getText(), d.password.getText().toCharArray());
		return answer;
	}
}
