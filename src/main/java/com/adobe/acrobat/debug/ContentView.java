/*
 * Draws a page's content elements into a canvas for inspection. change copies the observed crop
 * box, transform, content list and selection index into fields and asks for a repaint; paint
 * scales the transformed crop box to fit the canvas, fills it white, clips to it and draws every
 * element, then draws the selection again on top.
 */
package com.adobe.acrobat.debug;

import com.adobe.acrobat.page.Content;
import com.adobe.acrobat.page.ContentArray;
import com.adobe.acrobat.page.VContentArray;
import com.adobe.acrobat.sidecar.AWTGraphics;
import com.adobe.acrobat.sidecar.AffineTransform;
import com.adobe.acrobat.sidecar.FloatRect;
import com.adobe.acrobat.vtypes.VAffineTransform;
import com.adobe.acrobat.vtypes.VFloatRect;
import com.adobe.pe.awt.StrobeContainer;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VObserver;
import com.adobe.pe.notify.VStrobe;
import com.adobe.pe.notify.VStrobeAsync;
import com.adobe.pe.vtypes.VInt;

import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Draws the page's contents with its crop box fitted into the view: paths filled and stroked in
 * their colours, other elements (text, images, forms, shadings) as grey outlines of what they
 * mark. The selected element is outlined in red.
 */
class ContentView extends Canvas implements VObserver, StrobeContainer {
	/**
	 * Pixels left empty between each canvas edge and the fitted crop box.
	 */
	private static final int kInset = 4;

	private VFloatRect vCropBox;
	private VAffineTransform vTransform;
	private VContentArray vContent;
	private VInt vSelectionIndex;
	private VStrobe strobe = new VStrobeAsync(this);

	private FloatRect cropBox;
	private AffineTransform transform;
	private ContentArray contents;
	/**
	 * -1 stands for no selected element.
	 */
	private int selection = -1;

	ContentView(VFloatRect vCropBox, VAffineTransform vTransform, VContentArray vContent, VInt vSelectionIndex) {
		this.vCropBox = vCropBox;
		this.vTransform = vTransform;
		this.vContent = vContent;
		this.vSelectionIndex = vSelectionIndex;
		setBackground(Color.lightGray);
	}

	/**
	 * Keeps the values in fields so that paint, which has no requester, can draw them.
	 */
	public void change(Requester requester) throws Exception {
		cropBox = vCropBox.floatRectValue(requester);
		transform = vTransform.affineTransformValue(requester);
		contents = vContent.contentArrayValue(requester);
		selection = vSelectionIndex.intValue(requester);
		repaint();
	}

	public void paint(Graphics g) {
		// Nothing is drawn until change has delivered all three values.
		if (cropBox == null || transform == null || contents == null)
			return;
		// the default transform, scaled so that the crop box fits inside the insets
		FloatRect dev = cropBox.transformRect(transform);
		// Example: a 208 by 308 canvas and a 600 by 800 box give min(200/600, 300/800) = 0.333, so
		// the box fills the width and leaves height to spare.
		float s = Math.min((getWidth() - 2 * kInset) / dev.width(), (getHeight() - 2 * kInset) / dev.height());
		// Written as a negated test so that a NaN scale stops here too, as does a canvas no larger
		// than its insets.
		if (!(s > 0))
			return;
		AffineTransform m = transform.scale(s).translate(kInset - dev.getxMin() * s, kInset - dev.getyMin() * s);
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			AWTGraphics ag = new AWTGraphics(g2, m);
			g2.setColor(Color.white);
			ag.fillRect(cropBox);
			FloatRect u = cropBox.upright();
			g2.clip(new Rectangle2D.Float(u.getxMin(), u.getyMin(), u.width(), u.height()));
			for (int i = 0; i < contents.numElements(); i++)
				draw(g2, contents.nthContent(i), false);
			// The selected element is drawn a second time, after all the others, so its outline
			// stays on top; the range test skips -1 and an index past the list's end.
			if (selection >= 0 && selection < contents.numElements())
				draw(g2, contents.nthContent(selection), true);
		} finally {
			g2.dispose();
		}
	}

	/**
	 * An unmarked path is painted inside its own clipping path, and the old clip is restored so
	 * the clips don't pile up; everything else becomes an outline of its bounds, if it has any.
	 */
	private static void draw(Graphics2D g2, Content c, boolean marked) {
		if (!marked && c.path != null) {
			Shape clip = g2.getClip();
			g2.clip(c.gState.getCurrentClippingPath());
			c.paintPath(g2);
			g2.setClip(clip);
		} else if (c.bounds != null) {
			FloatRect b = c.bounds.upright();
			g2.setColor(marked ? Color.red : Color.gray);
			g2.setStroke(new BasicStroke(0)); // one pixel at any scale
			g2.draw(new Rectangle2D.Float(b.getxMin(), b.getyMin(), b.width(), b.height()));
		}
	}

	public void setStrobeActive(Transaction transaction, boolean active) {
		strobe.setActive(transaction, active);
	}
}
