package com.adobe.acrobat.page;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A Content value: settable when built with an initial value, else computed by computeContent.
 */
public class VContent extends VValue {
	public VContent() {
	}

	public VContent(Content initialValue) {
		initializeSettable(initialValue);
	}

	protected Content computeContent(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeContent(requester));
	}

	public Content contentValue(Requester requester) throws Exception {
		return (Content) getValue(requester);
	}

	public void setContentValue(Transaction transaction, Content newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
