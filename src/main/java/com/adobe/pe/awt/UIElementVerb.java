package com.adobe.pe.awt;

import com.adobe.pe.vtypes.VString;

/**
 * An entry that runs a verb, shown with its title and, on a toolbar, its icon.
 */
public class UIElementVerb extends UIElement {
	private UIVerb verb;
	private VString vTitle;
	private String iconFile;

	/**
	 * vHelp, a longer description, is not shown by the AWT menus and toolbars.
	 */
	public UIElementVerb(int kind, UIVerb verb, VString vTitle, VString vHelp, String iconFile) {
		super(kind);
		this.verb = verb;
		this.vTitle = vTitle;
		this.iconFile = iconFile;
	}

	public UIVerb getVerb() {
		return verb;
	}

	public VString getVTitle() {
		return vTitle;
	}

	public String getIconFile() {
		return iconFile;
	}
}
