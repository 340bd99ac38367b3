package com.adobe.pe.notify;

/**
 * One change of one value, applied at once when registered with a transaction and repealed
 * when the transaction aborts.
 */
public abstract class VChange {
	private VValue value;

	public VChange(VValue value) {
		this.value = value;
	}

	public VValue getValue() {
		return value;
	}

	public abstract void apply();

	public abstract void repeal();

	public boolean isNoOp() {
		// True makes registerChange skip the change entirely.
		return false;
	}

	/**
	 * Returns one change that stands for the superseded earlier change of the same value
	 * followed by this one, or null when the two cannot merge.
	 */
	public VChange mergeChange(VChange superseded) {
		return null;
	}
}
