package com.adobe.pe.awt;

import com.adobe.pe.vtypes.VString;

/**
 * An entry that runs a verb, shown with its title.
 */
public class UIElementVerb extends UIElement {
	private UIVerb verb;
	private VString vTitle;

	/**
	 * vHelp, a longer description, and the icon file are not shown by the AWT menus and toolbars.
	 */
	public UIElementVerb(int kind, UIVerb verb, VString vTitle, VString vHelp, String iconFile) {
		// Only the verb and title are kept; vHelp and iconFile are dropped here.
		super(kind);
		this.verb = verb;
		this.vTitle = vTitle;
	}

	public UIVerb getVerb() {
		return verb;
	}

	public VString getVTitle() {
		return vTitle;
	}
}
