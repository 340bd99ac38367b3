/*
 * Turns a PDF colour array into an AWT RGB colour, with one cached value per array reference.
 * compute stores a PDFColor, and colorValue casts what getValue returns.
 */
package com.adobe.acrobat.pdf;

import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.VValue;

import java.awt.Color;

import org.apache.pdfbox.cos.COSArray;

/**
 * A color array (1 gray, 3 RGB or 4 CMYK components in 0..1), as /C of an annotation.
 */
public class VPDFColorValue extends VValue {
	private final PDFReference array;

	private VPDFColorValue(PDFReference array) {
		this.array = array;
	}

	public static VPDFColorValue getVPDFColorValue(final PDFReference array) {
		VPDFColorValue v = (VPDFColorValue) array.getCached(VPDFColorValue.class);
		return v != null ? v : (VPDFColorValue) array.putCached(VPDFColorValue.class, new VPDFColorValue(array));
	}

	public PDFColor colorValue(Requester r) throws Exception {
		return (PDFColor) getValue(r);
	}

	protected void compute(Requester r) throws Exception {
		float[] v = ((COSArray) array.getCOS(r)).toFloatArray();
		float red, green, blue;
		switch (v.length) {
			case 1: red = green = blue = v[0]; break;
			case 3: red = v[0]; green = v[1]; blue = v[2]; break;
			// Each RGB component is (1 - ink) times (1 - black); for example, [0 1 1 0.5] gives
			// red 0.5, green 0 and blue 0.
			case 4: red = (1 - v[0]) * (1 - v[3]); green = (1 - v[1]) * (1 - v[3]); blue = (1 - v[2]) * (1 - v[3]); break;
			// Any other length, including an empty array, throws, so colorValue fails for it.
			default: throw new Exception("color with " + v.length + " components");
		}
		// Clipping keeps each component within 0..1, which the float Color constructor requires.
		setComputedValue(new PDFColor(new Color(clip(red), clip(green), clip(blue))));
	}

	private static float clip(float f) {
		return Math.max(0, Math.min(1, f));
	}

	public static class PDFColor {
		private final Color rgb;

		PDFColor(Color rgb) {
			this.rgb = rgb;
		}

		public Color getRGBColor() {
			return rgb;
		}
	}
}
