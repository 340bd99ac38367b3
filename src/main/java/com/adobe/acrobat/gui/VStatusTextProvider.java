package com.adobe.acrobat.gui;

import com.adobe.pe.awt.StatusTextProvider;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A StatusTextProvider value: settable when built with an initial value, else computed by computeStatusTextProvider.
 */
public class VStatusTextProvider extends VValue {
	public VStatusTextProvider() {
	}

	public VStatusTextProvider(StatusTextProvider initialValue) {
		initializeSettable(initialValue);
	}

	protected StatusTextProvider computeStatusTextProvider(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeStatusTextProvider(requester));
	}

	public StatusTextProvider statusTextProviderValue(Requester requester) throws Exception {
		return (StatusTextProvider) getValue(requester);
	}

	public void setStatusTextProviderValue(Transaction transaction, StatusTextProvider newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
