package com.adobe.acrobat.page;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * A ContentArray value: settable when built with an initial value, else computed by computeContentArray.
 */
public class VContentArray extends VValue {
	public VContentArray() {
	}

	public VContentArray(ContentArray initialValue) {
		initializeSettable(initialValue);
	}

	protected ContentArray computeContentArray(Requester requester) throws Exception {
		return null;
	}

	protected void compute(Requester requester) throws Exception {
		setComputedValue(computeContentArray(requester));
	}

	public ContentArray contentArrayValue(Requester requester) throws Exception {
		return (ContentArray) getValue(requester);
	}

	public void setContentArrayValue(Transaction transaction, ContentArray newValue) throws WriteLockException {
		setValue(transaction, newValue);
	}
}
