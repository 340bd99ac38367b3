package com.adobe.pe.awt;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.TransactionExecutionContext;
import com.adobe.pe.notify.Transactor;
import com.adobe.pe.vtypes.VBoolean;

/**
 * A command of the user interface: the transactor it runs, whether it is enabled (a null value:
 * always) and whether it shows as selected (a null value: it is not a choice).
 */
public class UIVerb {
	private Transactor transactor;
	private VBoolean vEnabled;
	private VBoolean vSelected;

	/**
	 * Until this is called the transactor is null, so invoke throws NullPointerException, while
	 * isEnabled answers true.
	 */
	public void setAttributes(Transactor transactor, VBoolean vEnabled, VBoolean vSelected) {
		this.transactor = transactor;
		this.vEnabled = vEnabled;
		this.vSelected = vSelected;
	}

	public Transactor getTransactor() {
		return transactor;
	}

	public boolean isEnabled(Requester requester) throws Exception {
		// With a null vEnabled nothing is read, so the requester is never called again about
		// enablement.
		return vEnabled == null || vEnabled.booleanValue(requester);
	}

	/** Whether the verb shows as selected, or null when it is not a choice. */
	public VBoolean getVSelected() {
		return vSelected;
	}

	/**
	 * Runs the transactor now, in a new transaction begun with the context.
	 */
	public void invoke(TransactionExecutionContext context) throws Exception {
		// Runs at once on the calling thread, not through any synchronizer.
		transactor.execute(context);
	}
}
