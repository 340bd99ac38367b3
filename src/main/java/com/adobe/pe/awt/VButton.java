package com.adobe.pe.awt;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.TransactionExecutionContext;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VObserver;
import com.adobe.pe.notify.VStrobe;
import com.adobe.pe.notify.VStrobeAsync;
import com.adobe.pe.notify.VSynchronizer;
import com.adobe.pe.vtypes.VString;

import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A button that shows a title value, is enabled while its verb is, and runs the verb's
 * transactor through the synchronizer (or invokes the verb when there is none).
 */
public class VButton extends Button implements VObserver, StrobeContainer, ActionListener {
	private TransactionExecutionContext context;
	private UIVerb verb;
	private VString vTitle;
	private VSynchronizer synchronizer;
	/**
	 * The asynchronous strobe runs change later on the event thread, where AWT components are
	 * updated.
	 */
	private VStrobe strobe = new VStrobeAsync(this);

	/**
	 * nonUndoable: the verb's changes are not to be undone; nothing here undoes changes.
	 */
	public VButton(TransactionExecutionContext context, UIVerb verb, VString vTitle,
			VSynchronizer synchronizer, boolean nonUndoable) {
		this.context = context;
		this.verb = verb;
		this.vTitle = vTitle;
		this.synchronizer = synchronizer;
		addActionListener(this);
	}

	public void change(Requester requester) throws Exception {
		String title = vTitle.stringValue(requester);
		// A null title leaves the label as it is, and an equal title skips the relayout below.
		if (title != null && !title.equals(getLabel())) {
			setLabel(title);
			// A new label can change the preferred size, so the parent lays out again.
			if (getParent() != null)
				getParent().validate();
		}
		// Reading through the requester makes a later change of enablement call change again.
		setEnabled(verb.isEnabled(requester));
	}

	/**
	 * Does what a click does, if the verb is enabled now.
	 */
	public void perform() {
		try {
			// Checked again at click time, since the shown enabled state is updated later and may
			// lag the value.
			if (!verb.isEnabled(null))
				return;
			// With a synchronizer the transactor runs later and replaces a pending one of its
			// class; otherwise it runs now.
			if (synchronizer != null)
				synchronizer.setTransactor(context, verb.getTransactor());
			else
				verb.invoke(context);
		} catch (Exception e) {
			// Without a context the exception is dropped; with one it is reported with no
			// transaction.
			if (context != null)
				context.reportError(null, e, false);
		}
	}

	public void actionPerformed(ActionEvent e) {
		perform();
	}

	public void setStrobeActive(Transaction transaction, boolean active) {
		strobe.setActive(transaction, active);
	}
}
