package com.adobe.pe.notify;

import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * A group of changes. Each change is applied when it is registered; abort repeals them in
 * reverse order. Strobes whose values changed are called at notifyStrobes and at the end.
 */
public class Transaction implements Requester {
	private TransactionExecutionContext context;
	private Vector changes = new Vector();
	private LinkedHashSet pendingStrobes = new LinkedHashSet();
	private boolean ended;
	private Throwable reportedError;

	public Transaction() {
	}

	public void begin(TransactionExecutionContext context) {
		this.context = context;
		if (context != null)
			context.beginTransaction(this);
	}

	public TransactionExecutionContext getExecutionContext() {
		return context;
	}

	public void registerChange(VChange change) throws WriteLockException {
		if (ended)
			throw new WriteLockException("transaction has ended");
		// No-op changes are not applied or recorded, and dependents hear nothing.
		if (change.isNoOp())
			return;
		// Applied before merging, so the value already holds the new state.
		change.apply();
		VValue value = change.getValue();
		// The backward search stops at the latest change of the same value, merged or not; earlier
		// ones stay.
		for (int i = changes.size(); i-- > 0;) {
			VChange earlier = (VChange) changes.elementAt(i);
			if (earlier.getValue() == value) {
				// On a merge the superseded entry is removed, so abort repeals the merged change
				// once.
				VChange merged = change.mergeChange(earlier);
				if (merged != null) {
					changes.removeElementAt(i);
					change = merged;
				}
				break;
			}
		}
		changes.addElement(change);
		// Dependents are told only after the change is recorded.
		value.changed(this);
	}

	void addPendingStrobe(VStrobe strobe) {
		pendingStrobes.add(strobe);
	}

	/**
	 * Calls now the strobes whose values have changed so far.
	 */
	public void notifyStrobes() {
		// Strobes queued while others fire run in the same loop. The set fires each strobe once
		// per round, however many of its values changed.
		while (!pendingStrobes.isEmpty()) {
			VStrobe strobe = (VStrobe) pendingStrobes.iterator().next();
			pendingStrobes.remove(strobe);
			strobe.fire(this);
		}
	}

	/**
	 * Repeals every change in reverse order and ends the transaction; the context reports the
	 * reason unless that was done already.
	 */
	public void abort(Throwable reason) {
		if (ended)
			return;
		ended = true;
		// Reverse order restores each value through the changes laid on it, oldest last.
		for (int i = changes.size(); i-- > 0;) {
			VChange change = (VChange) changes.elementAt(i);
			change.repeal();
			change.getValue().changed(this);
		}
		changes.removeAllElements();
		// Strobes see the restored values before the context hears of the end.
		notifyStrobes();
		if (context != null) {
			// Compared by identity with the error marked through errorAlreadyReported.
			if (reason != null && !isErrorReported(reason))
				context.reportError(this, reason, false);
			// abortTransaction comes before endTransaction.
			context.abortTransaction(this);
			context.endTransaction(this);
		}
	}

	public void finish() {
		// A finish after an abort, or a second finish, does nothing.
		if (ended)
			return;
		ended = true;
		notifyStrobes();
		if (context != null)
			context.endTransaction(this);
	}

	/**
	 * Marks the error as shown to the user, so that it is not reported again.
	 */
	public void errorAlreadyReported(Throwable e) {
		reportedError = e;
	}

	boolean isErrorReported(Throwable e) {
		return e == reportedError;
	}

	/**
	 * Asks a running transaction to stop; subclasses decide how.
	 */
	public void requestInterrupt() {
	}

	public void requestedValueChanged(Transaction transaction) {
	}
}
