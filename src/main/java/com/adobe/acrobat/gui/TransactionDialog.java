package com.adobe.acrobat.gui;

import com.adobe.pe.notify.Transaction;
import com.adobe.pe.util.PEUtil;

import java.awt.Frame;

/**
 * A modal dialog run within a transaction: show(t) fills it from the values (populate) and waits
 * until it is closed, so that OK can write what the user set into the same transaction.
 */
public class TransactionDialog extends BasicDialog {
	/** The transaction the dialog is shown in; null when it is not showing. */
	protected Transaction transaction;

	public TransactionDialog(Frame frame, String title) {
		// Modal, so setVisible(true) in show blocks until the dialog is closed.
		super(frame, title, true);
	}

	public static URLDialog getURLDialog(AcroViewContext context) {
		return new URLDialog(PEUtil.getFrame(context.getRootComponent()));
	}

	public static TransactionDialog getDocInfoDialog(AcroViewContext context) {
		return new DocInfoDialog(context);
	}

	/**
	 * Sets the dialog's fields from the values, read through transaction.
	 */
	protected void populate() throws Exception {
	}

	public void show(Transaction t) throws Exception {
		transaction = t;
		try {
			populate();
			pack();
			restoreLocation();
			setVisible(true);
		} finally {
			// Runs even when populate or showing throws, so the transaction is never kept past
			// show.
			transaction = null;
			dispose();
		}
	}
}
