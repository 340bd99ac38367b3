package com.adobe.pe.notify;

import com.adobe.acrobat.util.Log;

/**
 * Calls its observer again whenever a value the observer read through it has changed, while
 * active.
 */
public class VStrobe implements Requester {
	private VObserver observer;
	private boolean active;

	public VStrobe(VObserver observer) {
		this.observer = observer;
	}

	/**
	 * Activation calls the observer once, when the transaction notifies its strobes.
	 */
	public void setActive(Transaction transaction, boolean active) {
		// Only a move from inactive to active calls the observer; repeated activation does
		// nothing.
		boolean activating = active && !this.active;
		this.active = active;
		if (activating) {
			// In a transaction the call waits for notifyStrobes; with none it runs now.
			if (transaction != null)
				transaction.addPendingStrobe(this);
			else
				fire(null);
		}
	}

	public void requestedValueChanged(Transaction transaction) {
		// Changes while inactive are missed, but the next activation calls the observer afresh.
		if (active)
			transaction.addPendingStrobe(this);
	}

	void fire(Transaction transaction) {
		call();
	}

	final void call() {
		// A strobe deactivated after being queued is not called.
		if (!active)
			return;
		try {
			observer.change(this);
		} catch (Exception e) {
			Log.logStackTrace(e);
		}
	}
}
