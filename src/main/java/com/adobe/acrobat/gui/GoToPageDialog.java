package com.adobe.acrobat.gui;

import com.adobe.acrobat.util.Util;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.Transactor;
import com.adobe.pe.util.PEUtil;

import java.awt.TextField;

/**
 * The modal Go To Page dialog, shown by its constructor. OK with a page number outside the
 * document is refused with a message; a good one goes to that page once the dialog is closed.
 */
class GoToPageDialog extends BasicDialog {
	private AcroViewContext context;
	private int numPages;
	private TextField field;

	GoToPageDialog(AcroViewContext context) throws Exception {
		super(PEUtil.getFrame(context.getRootComponent()), Util.getDialogString("GoToPage:Title"));
		this.context = context;
		PageView pv = context.getPageView();
		numPages = pv.getNumPages(null);
		// Starts with the current page, one-based.
		field = addFieldRow(Util.getDialogString("GoToPage:Prompt"), Integer.toString(pv.getCurrentPage(null) + 1),
			Util.getDialogString("GoToPage:OfN", Integer.valueOf(numPages)));
		pack();
		restoreLocation();
		field.selectAll();
		setVisible(true);
		dispose();
	}

	public void ok() {
		int n;
		try {
			n = Integer.parseInt(field.getText().trim());
		} catch (NumberFormatException e) {
			// Text that is not a number becomes 0, so the range check refuses it.
			n = 0;
		}
		// Valid input is 1 to numPages. With 12 pages, "0" and "13" are refused, and the dialog
		// stays open.
		if (n < 1 || n > numPages) {
			refuse(field, Util.getDialogString("GoToPage:BadPage", Integer.valueOf(numPages)));
			return;
		}
		// Zero-based, so an input of "3" goes to page index 2.
		final int pageNum = n - 1;
		super.ok();
		context.setModalDialogTransactor(new Transactor() {
			protected void buildChanges(Transaction t) throws Exception {
				context.getPageView().goToPage(t, pageNum);
			}
		});
	}
}
