package com.adobe.acrobat.gui;

import com.adobe.pe.notify.TransactionExecutionContext;
import com.adobe.pe.notify.Transactor;
import com.adobe.pe.notify.VSynchronizer;

/**
 * Runs the transactors of modal dialogs one at a time.
 */
class ModalDialogManager {
	private VSynchronizer synchronizer = new VSynchronizer();

	void setDialogTransactor(Transactor dialogTransactor, TransactionExecutionContext context) {
		// Every dialog handed to this manager goes through this one synchronizer.
		synchronizer.setTransactor(context, dialogTransactor);
	}
}
