package com.adobe.pe.painting;

import java.awt.Graphics;

/**
 * Something that draws itself into a graphics context.
 */
public abstract class Painting {
	/**
	 * Any exception passes straight out; PaintingChain does not catch it.
	 */
	public abstract void paint(Graphics g) throws Exception;
}
