package com.adobe.pe.awt;

import java.awt.Container;

/**
 * A panel without a native window of its own, to group components inside another container.
 */
public class LightWeightPanel extends Container {
	/**
	 * It extends Container, not Panel, so it has no native peer.
	 */
	public LightWeightPanel() {
	}
}
