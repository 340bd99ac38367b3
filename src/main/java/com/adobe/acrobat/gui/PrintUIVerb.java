package com.adobe.acrobat.gui;

import com.adobe.acrobat.ViewerCommand;
import com.adobe.pe.awt.UIVerb;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.Transactor;

/**
 * The Print command: with the document's print permission (asking for the owner password when
 * the document withholds it), prints every page through the print server.
 */
class PrintUIVerb extends UIVerb implements ViewerCommand {
	static final String Print_K = "Print";

	private AcroViewContext context;

	PrintUIVerb(AcroViewContext context) {
		this.context = context;
		setAttributes(new Transactor() {
			protected void buildChanges(Transaction transaction) throws Exception {
				print(transaction);
			}
		}, SimpleUIVerb.getVDocIsOpenBoolean(context), null);
	}

	void print(Transaction transaction) throws Exception {
		// Without print permission, nothing is printed.
		if (context.getPermission(transaction, Print_K)) {
			int numPages = context.getPageView().getNumPages(transaction);
			new IronCityPrint(context, null, 1, numPages, numPages);
		}
	}

	static void registerCommands(AcroViewContext context) {
		CommandRegistry.addCommand(new PrintUIVerb(context), context, Print_K);
	}
}
