/*
 * Fills a grid of label/value rows from the document's PDFBox information, page count and
 * encryption. populate reads through the dialog's transaction. Each row reuses the single
 * constraints object c, so addRow resets width and anchor on every call.
 */
package com.adobe.acrobat.gui;

import com.adobe.acrobat.util.Util;
import com.adobe.pe.util.PEUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.text.DateFormat;
import java.util.Calendar;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.encryption.PDEncryption;

/**
 * The document information dialog: the Info dictionary's entries, the page count and the
 * security of the context's document.
 */
class DocInfoDialog extends TransactionDialog {
	private AcroViewContext context;
	private Panel fields = new Panel(new GridBagLayout());
	private GridBagConstraints c = new GridBagConstraints();

	DocInfoDialog(AcroViewContext context) {
		super(PEUtil.getFrame(context.getRootComponent()), Util.getDialogString("DocInfo:Title"));
		this.context = context;
		// Set once here; every cell of every row shares these insets.
		c.insets = new Insets(2, 8, 2, 8);
		add(fields, "Center");
	}

	/**
	 * Only an OK button is offered.
	 */
	protected void arrangeButtons() {
		buttons.add(ok);
	}

	protected void populate() throws Exception {
		PDDocument doc = context.getPDFObjStore(transaction).getPDDocument(transaction);
		PDDocumentInformation info = doc.getDocumentInformation();
		addRow("DocInfo:DocTitle", info.getTitle());
		addRow("DocInfo:Author", info.getAuthor());
		addRow("DocInfo:Subject", info.getSubject());
		addRow("DocInfo:Keywords", info.getKeywords());
		addRow("DocInfo:Creator", info.getCreator());
		addRow("DocInfo:Producer", info.getProducer());
		// Missing dates come back null and are shown as empty values.
		addRow("DocInfo:Created", date(info.getCreationDate()));
		addRow("DocInfo:Modified", date(info.getModificationDate()));
		addRow("DocInfo:Pages", String.valueOf(doc.getNumberOfPages()));
		PDEncryption e = doc.getEncryption();
		// The encrypted text receives the filter name and the key length as its arguments.
		addRow("DocInfo:Security", e == null ? Util.getDialogString("DocInfo:NoSecurity")
			: Util.getDialogString("DocInfo:Encrypted", e.getFilter(), Integer.valueOf(e.getLength())));
	}

	private static String date(Calendar cal) {
		// Uses the default locale's date-time style.
		return cal == null ? null : DateFormat.getDateTimeInstance().format(cal.getTime());
	}

	private void addRow(String key, String value) {
		// The caption takes one cell, aligned right.
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.EAST;
		fields.add(new Label(Util.getDialogString(key)), c);
		// REMAINDER ends the row, so the next addRow starts a new one.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.WEST;
		// Absent info fields show as blank rather than "null".
		fields.add(new Label(value == null ? "" : value), c);
	}
}
