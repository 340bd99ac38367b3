package com.adobe.acrobat.gui;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A Tool value: settable when built with an initial value, else computed by computeTool.
 */
public class VTool extends VValue {
	public VTool() {
	}

	public VTool(Tool initialValue) {
		initializeSettable(initialValue);
	}

	protected Tool computeTool(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeTool(requester));
	}

	public Tool toolValue(Requester requester) throws Exception {
		return (Tool) getValue(requester);
	}

	public void setToolValue(Transaction transaction, Tool newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
