package com.adobe.pe.awt;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.Transactor;
import com.adobe.pe.notify.VObserver;
import com.adobe.pe.notify.VStrobe;
import com.adobe.pe.notify.VStrobeAsync;
import com.adobe.pe.vtypes.VBoolean;

import java.awt.Checkbox;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * A check box that shows one boolean value and writes the user's choice into another (often the
 * same one).
 */
public class VCheckbox extends Checkbox implements VObserver, StrobeContainer, ItemListener {
	private VBoolean vShown;
	private VBoolean vWritten;
	private VStrobe strobe = new VStrobeAsync(this);

	public VCheckbox(String label, VBoolean vShown, VBoolean vWritten) {
		super(label);
		this.vShown = vShown;
		this.vWritten = vWritten;
		addItemListener(this);
	}

	/** The listener also hears each change the user makes, after the value is written. */
	public VCheckbox(String label, VBoolean vShown, VBoolean vWritten, ItemListener listener) {
		this(label, vShown, vWritten);
		addItemListener(listener);
	}

	public void change(Requester requester) throws Exception {
		// setState fires no item event, so showing a value does not write it back.
		setState(vShown.booleanValue(requester));
	}

	public void itemStateChanged(ItemEvent e) {
		// Read now on the event thread and copied into a final local for the anonymous transactor.
		final boolean state = getState();
		// Runs at once with no context: an exception aborts the transaction and is reported
		// nowhere.
		new Transactor() {
			protected void buildChanges(Transaction transaction) throws Exception {
				vWritten.setBooleanValue(transaction, state);
			}
		}.execute(null);
	}

	public void setStrobeActive(Transaction transaction, boolean active) {
		strobe.setActive(transaction, active);
	}
}
