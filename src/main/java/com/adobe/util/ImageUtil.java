package com.adobe.util;

import java.awt.Component;

/**
 * Told of the shown root windows that images may be made for; none is kept, as nothing asks.
 */
public class ImageUtil {
	/**
	 * Does nothing, so calls need no matching unregister.
	 */
	public static void registerRootComponent(Component root) {
	}

	public static void unregisterRootComponent(Component root) {
	}
}
