package com.adobe.util;

import java.lang.ref.WeakReference;

/**
 * A weak reference whose referent is also held strongly while it is locked. Setting a referent
 * locks it; unlockAll lets it be collected.
 */
public class WeakRef {
	private WeakReference ref = new WeakReference(null);
	private Object lock;

	public Object get() {
		// While locked, the strong referent is returned; after unlockAll, null once it is
		// collected.
		return lock != null ? lock : ref.get();
	}

	public void set(Object referent) {
		// set(null) clears both the weak and the strong reference.
		ref = new WeakReference(referent);
		lock = referent;
	}

	public boolean isLocked() {
		return lock != null;
	}

	public void unlockAll() {
		lock = null;
	}
}
