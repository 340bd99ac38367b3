package com.adobe.acrobat.gui;

/**
 * How the viewer runs: as its own program, or inside a host that shows messages itself.
 */
public class AcroPlugInContext {
	/**
	 * Static, so one setting holds for every window in the process.
	 */
	public static boolean isPlugIn = false;
	public static boolean suppressMessageBox = false;
}
