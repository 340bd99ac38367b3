package com.adobe.pe.awt;

import com.adobe.pe.notify.Transaction;

/**
 * A component whose strobes are switched on while it is shown and off while it is not.
 */
public interface StrobeContainer {
	/**
	 * Called with true when the component is shown and false when it is not. The component handles
	 * its own children.
	 */
	void setStrobeActive(Transaction transaction, boolean active);
}
