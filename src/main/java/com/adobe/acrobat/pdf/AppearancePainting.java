package com.adobe.acrobat.pdf;

import com.adobe.acrobat.page.Content;
import com.adobe.acrobat.page.ContentArray;
import com.adobe.acrobat.sidecar.AWTGraphics;
import com.adobe.acrobat.sidecar.AffineTransform;
import com.adobe.acrobat.sidecar.FloatRect;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.painting.Painting;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Draws the paths of a small appearance stream into an annotation's box: its bounding box,
 * mapped through its matrix, is fitted to the annotation's rectangle (page space), which the
 * annotation transform maps to the device. Each path is filled and stroked with its colours.
 */
public class AppearancePainting extends Painting {
	private final java.awt.geom.AffineTransform formToDevice;
	private final ContentArray contents;

	public AppearancePainting(AffineTransform annotTM, FloatRect annotRect, ContentArray contents,
							  AffineTransform matrix, FloatRect bBox, Requester requester) {
		this.contents = contents;
		// The box is where the form's bounding box lands after its matrix; the rectangle is made
		// upright, so a /Rect given with swapped corners still has positive size.
		FloatRect box = bBox.transformRect(matrix), rect = annotRect.upright();
		// A zero-width box keeps a scale of 1 rather than dividing by zero. Example: box x 0..10
		// and rect x 100..150 give sx = 5 and an x offset of 100 - 0 * 5 = 100.
		float sx = box.width() == 0 ? 1 : rect.width() / box.width();
		float sy = box.height() == 0 ? 1 : rect.height() / box.height();
		AffineTransform fit = new AffineTransform(sx, 0, 0, sy, rect.getxMin() - box.getxMin() * sx,
												  rect.getyMin() - box.getyMin() * sy);
		formToDevice = AWTGraphics.toAWT(matrix.concat(fit).concat(annotTM));
	}

	public void paint(Graphics g) throws Exception {
		// The drawing works on a copy of g, so the transform and the antialiasing hint never reach
		// the caller's Graphics.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.transform(formToDevice);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			for (int i = 0; i < contents.numElements(); i++) {
				Content c = contents.nthContent(i);
				// Only contents that carry a path are drawn; any other content is passed over.
				if (c.path != null)
					c.paintPath(g2);
			}
		} finally {
			g2.dispose();
		}
	}
}
