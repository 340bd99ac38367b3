package com.adobe.util;

import java.awt.Component;
import java.util.Vector;

/**
 * Keeps the shown root windows that images may be made for.
 */
public class ImageUtil {
	private static Vector rootComponents = new Vector();

	public static void registerRootComponent(Component root) {
		rootComponents.addElement(root);
	}

	public static void unregisterRootComponent(Component root) {
		rootComponents.removeElement(root);
	}
}
