package com.adobe.pe.notify;

/**
 * Set by latch; any change to a value read in computeLatches unlatches it.
 */
public abstract class VLatch extends VValue {
	private boolean latched;

	protected VLatch() {
		initializeSettable();
	}

	protected abstract void computeLatches(Requester requester) throws WriteLockException;

	/** Reads a value so that its changes unlatch this latch. */
	protected final void query(VValue value, Requester requester) throws WriteLockException {
		try {
			// This latch is the requester, so a change of the value reaches requestedValueChanged
			// and unlatches it.
			value.handleRequest(this);
		} catch (WriteLockException e) {
			throw e;
		} catch (Exception e) {
			// Other exceptions are wrapped, since computeLatches may throw only
			// WriteLockException.
			throw new RuntimeException(e);
		}
	}

	public boolean isLatched(Requester requester) throws Exception {
		handleRequest(requester);
		return latched;
	}

	public void latch(Transaction transaction) throws WriteLockException {
		// Values are read on every latch, so their changes are heard even when it is already
		// latched.
		computeLatches(this);
		// Latching twice tells dependents once.
		if (!latched) {
			latched = true;
			changed(transaction);
		}
	}

	public void requestedValueChanged(Transaction transaction) {
		if (latched) {
			latched = false;
			changed(transaction);
		}
	}
}
