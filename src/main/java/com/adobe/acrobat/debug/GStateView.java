/*
 * Shows, in a read-only text area, either the element count when nothing is selected or a
 * several-line description of the selected element's PDFBox graphics state: matrix, line style,
 * dash, colours, alpha, font and clip bounds. change rebuilds the whole text each time it runs.
 */
package com.adobe.acrobat.debug;

import com.adobe.acrobat.page.Content;
import com.adobe.acrobat.page.VContent;
import com.adobe.acrobat.page.VContentArray;
import com.adobe.pe.awt.StrobeContainer;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VObserver;
import com.adobe.pe.notify.VStrobe;
import com.adobe.pe.notify.VStrobeAsync;

import java.awt.TextArea;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.PDLineDashPattern;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.state.PDGraphicsState;

/**
 * Lists the graphics state the selected element was painted with, one entry a line.
 */
class GStateView extends TextArea implements VObserver, StrobeContainer {
	private VContent vContent;
	private VContentArray vContentArray;
	private VStrobe strobe = new VStrobeAsync(this);

	GStateView(VContent vContent, VContentArray vContentArray) {
		super("", 0, 0, SCROLLBARS_VERTICAL_ONLY);
		this.vContent = vContent;
		this.vContentArray = vContentArray;
		setEditable(false);
	}

	public void change(Requester requester) throws Exception {
		int n = vContentArray.contentArrayValue(requester).numElements();
		Content c = vContent.contentValue(requester);
		// With no selection the text reads, for example, "12 elements, none selected".
		setText(c == null ? n + " elements, none selected" : describe(c.gState));
	}

	private static String describe(PDGraphicsState gs) {
		PDLineDashPattern dash = gs.getLineDashPattern();
		PDFont font = gs.getTextState().getFont();
		// The clip is reported by its bounding box as min x, min y, max x, max y, not as the exact
		// path.
		Rectangle2D clip = gs.getCurrentClippingPath().getBounds2D();
		// A null font prints as "none" with no size after it.
		return "CTM " + gs.getCurrentTransformationMatrix()
			 + "\nline width " + gs.getLineWidth() + ", cap " + gs.getLineCap() + ", join " + gs.getLineJoin()
			 + ", miter limit " + gs.getMiterLimit()
			 + "\ndash " + Arrays.toString(dash.getDashArray()) + " " + dash.getPhase()
			 + "\nstroke colour " + color(gs.getStrokingColor())
			 + "\nfill colour " + color(gs.getNonStrokingColor())
			 + "\nalpha " + gs.getAlphaConstant() + " stroke, " + gs.getNonStrokeAlphaConstant() + " fill"
			 + "\nfont " + (font == null ? "none" : font.getName() + " " + gs.getTextState().getFontSize())
			 + "\nclip " + clip.getMinX() + " " + clip.getMinY() + " " + clip.getMaxX() + " " + clip.getMaxY();
	}

	/**
	 * A pattern colour shows its colour space and pattern name, any other its colour space and
	 * component values, such as "DeviceRGB [1.0, 0.0, 0.0]".
	 */
	private static String color(PDColor c) {
		return c.getColorSpace().getName() + " " + (c.isPattern() ? "/" + c.getPatternName().getName() : Arrays.toString(c.getComponents()));
	}

	public void setStrobeActive(Transaction transaction, boolean active) {
		strobe.setActive(transaction, active);
	}
}
