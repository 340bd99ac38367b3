package com.adobe.pe.awt;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.TransactionExecutionContext;
import com.adobe.pe.notify.Transactor;
import com.adobe.pe.notify.VObserver;
import com.adobe.pe.notify.VStrobe;
import com.adobe.pe.notify.VStrobeAsync;
import com.adobe.pe.vtypes.VString;

import java.awt.TextField;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * A text field that shows one string value and writes what the user types into another (often
 * the same one), at each keystroke, in a transaction begun with the context.
 */
public class VTextField extends TextField implements VObserver, StrobeContainer, TextListener {
	private TransactionExecutionContext context;
	private VString vShown;
	private VString vWritten;
	private boolean limitString;
	private VStrobe strobe = new VStrobeAsync(this);

	/**
	 * limitString: the text is kept to at most the given number of columns.
	 */
	public VTextField(TransactionExecutionContext context, VString vShown, VString vWritten,
			int columns, boolean limitString) {
		super(columns);
		this.context = context;
		this.vShown = vShown;
		this.vWritten = vWritten;
		this.limitString = limitString;
		addTextListener(this);
	}

	public void change(Requester requester) throws Exception {
		String text = vShown.stringValue(requester);
		// A null value shows as empty text.
		if (text == null)
			text = "";
		// Equal text skips setText and the text event it can raise.
		if (!text.equals(getText()))
			setText(text);
	}

	public void textValueChanged(TextEvent e) {
		String text = getText();
		// Example: with 10 columns and 12 characters typed, the first 10 are kept.
		if (limitString && text.length() > getColumns()) {
			text = text.substring(0, getColumns());
			setText(text);
			// The caret goes after the kept text, where typing continues.
			setCaretPosition(text.length());
		}
		// A final copy is needed by the anonymous transactor.
		final String written = text;
		new Transactor() {
			protected void buildChanges(Transaction transaction) throws Exception {
				vWritten.setStringValue(transaction, written);
			}
		}.execute(context);
	}

	public void setStrobeActive(Transaction transaction, boolean active) {
		strobe.setActive(transaction, active);
	}
}
