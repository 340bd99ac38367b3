package com.adobe.acrobat.page;

import com.adobe.acrobat.sidecar.FloatRect;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.state.PDGraphicsState;

/**
 * One element of a content stream: a painted path, a text-showing operator, an image, a form,
 * a shading. Its bytes are [streamStart, streamEnd) of the stream (a path's range runs from its
 * first construction operator to its painting operator, operands included).
 */
public class Content implements ContentInspectorFriend {
	/**
	 * Bit flags of paintOps. B and b set both, n neither.
	 */
	public static final int FILL = 1, STROKE = 2;

	/**
	 * Byte offsets into the decoded stream, end exclusive. Unlike the other fields, these two are
	 * not final.
	 */
	public int streamStart;
	public int streamEnd;
	/** The graphics state in effect when the element was painted. */
	public final PDGraphicsState gState;
	/** What it marks, in the stream's space (a page's user space); null when it marks nothing. */
	public final FloatRect bounds;
	/** For a path: its outline in the stream's space (with its winding rule), FILL and/or
	 * STROKE, and the line width in the stream's space. */
	public final Shape path;
	/**
	 * 0 for elements that are not paths, so paintPath draws nothing for them.
	 */
	public final int paintOps;
	public final float lineWidth;
	private final String description;

	Content(int start, int end, String description, PDGraphicsState gState, FloatRect bounds,
			Shape path, int paintOps, float lineWidth) {
		this.streamStart = start;
		this.streamEnd = end;
		this.description = description;
		this.gState = gState;
		this.bounds = bounds;
		this.path = path;
		this.paintOps = paintOps;
		this.lineWidth = lineWidth;
	}

	public String getShortDescription() {
		return description;
	}

	/** A font's ascent and descent at size 1; 0.8 and -0.2 when it gives no positive ascent. */
	public static float[] ascentDescent(PDFont font) {
		PDFontDescriptor fd = font == null ? null : font.getFontDescriptor();
		// Descriptor metrics are in thousandths: an ascent of 718 gives 0.718.
		float asc = fd == null ? 0 : fd.getAscent() / 1000;
		return asc <= 0 ? new float[] {0.8f, -0.2f} : new float[] {asc, fd.getDescent() / 1000};
	}

	/** Fills and strokes the path, as its painting operator says, in its own colours. */
	public void paintPath(Graphics2D g2) {
		// Fill before stroke, so the stroke lies on top, as with B.
		if ((paintOps & FILL) != 0) {
			g2.setColor(getFillColor());
			g2.fill(path);
		}
		if ((paintOps & STROKE) != 0) {
			g2.setColor(getStrokeColor());
			g2.setStroke(getStroke());
			g2.draw(path);
		}
	}

	/** The line width, cap, join and miter limit of the graphics state, in the stream's space. */
	public BasicStroke getStroke() {
		return stroke(gState, lineWidth);
	}

	static BasicStroke stroke(PDGraphicsState gs, float lineWidth) {
		// BasicStroke rejects a miter limit below 1 with a miter join. PDF cap and join numbers
		// equal BasicStroke's constants.
		return new BasicStroke(lineWidth, gs.getLineCap(), gs.getLineJoin(), Math.max(1, gs.getMiterLimit()));
	}

	public Color getFillColor() {
		return color(gState.getNonStrokingColor());
	}

	public Color getStrokeColor() {
		return color(gState.getStrokingColor());
	}

	/** A colour as RGB; black when it has none (a pattern, say). */
	private static Color color(PDColor c) {
		try {
			return new Color(c.toRGB());
		} catch (Exception e) {
			return Color.black;
		}
	}
}
