package com.adobe.pe.notify;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A lazily computed value that records who read it. A value built with an initial value is a
 * settable: it is never computed, only set through a transaction.
 */
public abstract class VValue implements Requester {
	private boolean valid;
	private boolean settable;
	private Object value;
	/**
	 * Held weakly, so a dependent nothing else refers to can be collected without removing itself;
	 * as a set, a dependent that reads twice is recorded once.
	 */
	private final Set dependents = Collections.newSetFromMap(new WeakHashMap());

	protected VValue() {
	}

	protected final void initializeSettable() {
		settable = true;
		valid = true;
	}

	protected final void initializeSettable(Object initialValue) {
		value = initialValue;
		initializeSettable();
	}

	/**
	 * Brings the value up to date. Subclasses that keep their own state override it.
	 */
	protected void compute(Requester requester) throws Exception {
	}

	/**
	 * Brings the value up to date and records the requester as a dependent. A null requester,
	 * or a transaction, reads without recording.
	 */
	public void handleRequest(Requester requester) throws Exception {
		// Transactions read to write, so recording them would make them hear of their own changes.
		if (requester != null && !(requester instanceof Transaction))
			dependents.add(requester);
		if (!valid) {
			// Passes itself as the requester, so every value read while computing records this
			// value as a dependent and its change invalidates this one. If compute throws, valid
			// stays false and the next read computes again.
			compute(this);
			valid = true;
		}
	}

	public void requestedValueChanged(Transaction transaction) {
		// A settable value is always valid and never recomputed; it still tells its own
		// dependents.
		if (!settable)
			valid = false;
		changed(transaction);
	}

	/**
	 * Tells every dependent that this value has changed; they record themselves again when
	 * they read it next.
	 */
	protected final void changed(Transaction transaction) {
		// Copied and cleared first: dependents that read again while being told record themselves
		// into the fresh set, not the one being walked.
		Requester[] all = (Requester[]) dependents.toArray(new Requester[0]);
		dependents.clear();
		for (int i = 0; i < all.length; i++)
			all[i].requestedValueChanged(transaction);
	}

	/** The value a typed subclass stores, up to date. */
	protected final Object getValue(Requester requester) throws Exception {
		handleRequest(requester);
		return value;
	}

	/** Stores what a typed subclass computed. */
	protected final void setComputedValue(Object computed) {
		value = computed;
	}

	/** Writes a new stored value through the transaction. */
	protected final void setValue(Transaction transaction, Object newValue) throws WriteLockException {
		transaction.registerChange(new SetChange(newValue));
	}

	private class SetChange extends VChange {
		private Object oldValue;
		private Object newValue;

		SetChange(Object newValue) {
			super(VValue.this);
			// The old value is taken when the change is registered, not when it is applied.
			this.oldValue = value;
			this.newValue = newValue;
		}

		public void apply() {
			value = newValue;
			valid = true;
		}

		public void repeal() {
			value = oldValue;
		}

		public boolean isNoOp() {
			// Identity, so null to null counts as no change.
			if (oldValue == newValue)
				return true;
			// boxed numbers, booleans and strings are compared by value
			return (newValue instanceof Number || newValue instanceof Boolean || newValue instanceof String)
				&& newValue.equals(oldValue);
		}

		public VChange mergeChange(VChange superseded) {
			if (!(superseded instanceof SetChange))
				return null;
			// Keeps the earliest old value, so repealing the merged change restores the value from
			// before both. Null tells the caller no merge took place.
			oldValue = ((SetChange) superseded).oldValue;
			return this;
		}
	}
}
