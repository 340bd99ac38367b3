package com.adobe.pe.awt;

import com.adobe.acrobat.util.Log;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VObserver;
import com.adobe.pe.notify.VStrobe;
import com.adobe.pe.notify.VStrobeAsync;
import com.adobe.pe.painting.Painting;
import com.adobe.pe.painting.VPainting;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * A canvas that shows a painting value, repainted whenever the painting changes while its strobe
 * is active. It draws through an image of its size so that the screen does not flicker.
 */
public class VPaintingCanvas extends Canvas implements VObserver, StrobeContainer {
	private VPainting vPainting;
	private Painting painting;
	private VStrobe strobe = new VStrobeAsync(this);
	private Image buffer;

	public VPaintingCanvas(VPainting vPainting) {
		this.vPainting = vPainting;
	}

	public void change(Requester requester) throws Exception {
		painting = vPainting.paintingValue(requester);
		repaint();
	}

	public void update(Graphics g) {
		paint(g); // no clearing first: paint covers everything
	}

	public void paint(Graphics g) {
		int width = getWidth(), height = getHeight();
		if (width <= 0 || height <= 0)
			return;
		if (buffer == null || buffer.getWidth(null) != width || buffer.getHeight(null) != height)
			buffer = createImage(width, height);
		Rectangle clip = g.getClipBounds();
		if (clip == null)
			clip = new Rectangle(0, 0, width, height);
		Graphics bg = buffer.getGraphics();
		try {
			bg.setClip(clip);
			bg.setColor(getBackground());
			bg.fillRect(clip.x, clip.y, clip.width, clip.height);
			bg.setColor(getForeground());
			bg.setFont(getFont());
			if (painting != null)
				painting.paint(bg);
		} catch (Exception e) {
			Log.logStackTrace(e);
		} finally {
			bg.dispose();
		}
		g.drawImage(buffer, 0, 0, null);
	}

	public void setStrobeActive(Transaction transaction, boolean active) {
		strobe.setActive(transaction, active);
	}
}
