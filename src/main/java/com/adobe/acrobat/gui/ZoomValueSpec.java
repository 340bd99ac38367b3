package com.adobe.acrobat.gui;

import com.adobe.acrobat.util.Util;

import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * A zoom: its type (FixedZoom or one of the fit types of PageView) and, for FixedZoom, its
 * level (1.0 is 100%). Shown to the user as a percentage ("150") or the fit type's name.
 */
public class ZoomValueSpec {
	public String zoomType;
	public float zoomLevel;
	private String uiString;

	/**
	 * The zooms offered by the preferences: the fixed levels, a null, then the fit types (the
	 * maximum zoom choice lists only those before the null).
	 */
	public static final ZoomValueSpec[] zoomValuesTable = {
		fixed(0.125), fixed(0.25), fixed(0.5), fixed(0.75), fixed(1.0), fixed(1.25), fixed(1.5),
		fixed(2.0), fixed(4.0), fixed(8.0), null,
		new ZoomValueSpec(Util.getDialogString("Zoom:FitPage"), PageView.FitPage_K, 1.0),
		new ZoomValueSpec(Util.getDialogString("Zoom:FitWidth"), PageView.FitWidth_K, 1.0) };

	/**
	 * @param uiString the name shown for the zoom, or null to show the level as a percentage
	 */
	public ZoomValueSpec(String uiString, String zoomType, double zoomLevel) {
		this.uiString = uiString;
		this.zoomType = zoomType;
		this.zoomLevel = (float) zoomLevel;
	}

	private static ZoomValueSpec fixed(double level) {
		return new ZoomValueSpec(null, PageView.FixedZoom_K, level);
	}

	/**
	 * Default-locale format, so separators follow the locale. Up to 2 decimals: 0.125 shows as
	 * "12.5".
	 */
	private static NumberFormat percentFormat() {
		NumberFormat fmt = NumberFormat.getNumberInstance();
		fmt.setMinimumIntegerDigits(1);
		fmt.setMaximumIntegerDigits(4);
		fmt.setMaximumFractionDigits(2);
		return fmt;
	}

	/**
	 * The text shown for the zoom: the name of a fit type (from the table), or the level as a
	 * percentage ("12.5"), with a percent sign when asked for.
	 */
	public String getUIString(boolean withPercent) {
		if (uiString != null)
			return uiString;
		if (!PageView.FixedZoom_K.equals(zoomType)) {
			for (int i = 0; i < zoomValuesTable.length; i++) {
				if (zoomValuesTable[i] != null && zoomType.equals(zoomValuesTable[i].zoomType))
					return zoomValuesTable[i].uiString;
			}
			// A fit type not found in the table is shown by its type string.
			return zoomType;
		}
		return percentFormat().format(zoomLevel * 100.0) + (withPercent ? "%" : "");
	}

	/**
	 * Reads a zoom the user typed or chose: a percentage within the allowed zoom range (a
	 * trailing percent sign is allowed), or, unless fixedOnly, the name of a fit type in the
	 * table.
	 * @throws NumberFormatException when the text is no such zoom
	 */
	public static ZoomValueSpec validateSpec(String text, boolean fixedOnly) throws NumberFormatException {
		String s = text.trim();
		if (!fixedOnly) {
			for (int i = 0; i < zoomValuesTable.length; i++) {
				ZoomValueSpec spec = zoomValuesTable[i];
				// Names match ignoring case. The fixed levels have no name and never match here.
				if (spec != null && spec.uiString != null && spec.uiString.equalsIgnoreCase(s))
					return spec;
			}
		}
		if (s.endsWith("%"))
			s = s.substring(0, s.length() - 1).trim();
		ParsePosition pos = new ParsePosition(0);
		Number n = percentFormat().parse(s, pos);
		// The whole text must be a number: "150x" leaves pos at 3 and is refused.
		if (n == null || pos.getIndex() != s.length())
			throw new NumberFormatException(text);
		double level = n.doubleValue() / 100.0;
		// 8.33% is accepted as the smallest zoom (1/12)
		if (!(level >= PageView.kMinimumZoom - 0.00005 && level <= PageView.kMaximumZoom))
			throw new NumberFormatException(text);
		// A level just under the minimum, let through by the tolerance, is stored as the minimum
		// itself.
		return new ZoomValueSpec(null, PageView.FixedZoom_K, Math.max(level, PageView.kMinimumZoom));
	}

	/** The smallest fixed level of the table above the scale, or the scale at the top. */
	static float nextZoomLevel(float scale) {
		// Stops at the null, which must follow the fixed levels in ascending order. A level must
		// exceed the scale by more than 0.1%: at 1.2499 the next is 1.5, not 1.25.
		for (int i = 0; zoomValuesTable[i] != null; i++) {
			if (zoomValuesTable[i].zoomLevel > scale * 1.001f)
				return zoomValuesTable[i].zoomLevel;
		}
		return scale;
	}
}
