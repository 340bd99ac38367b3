package com.adobe.pe.awt;

import com.adobe.pe.notify.Transaction;

import java.awt.Component;
import java.awt.Container;

public class StrobeUtils {
	/**
	 * Switches the strobes of every StrobeContainer inside the container on or off. A
	 * StrobeContainer looks after its own children; other containers are walked through.
	 * Switching on calls each observer once, which shows the current values.
	 */
	public static void setAllStrobesActive(Transaction transaction, Container container, boolean active) {
		// Components are visited in the container's order.
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; i++) {
			// A StrobeContainer is not descended into; only other containers are walked
			// recursively.
			if (components[i] instanceof StrobeContainer)
				((StrobeContainer) components[i]).setStrobeActive(transaction, active);
			else if (components[i] instanceof Container)
				setAllStrobesActive(transaction, (Container) components[i], active);
		}
	}
}
