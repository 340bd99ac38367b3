/*
 * Holds the default key map as pairs of key text and command name, and a non-modal dialog listing
 * the registry's keymaps sorted by command. getKeybindingText turns a key press into text of the
 * same form as the default map's keys, such as "Ctrl+Shift+N".
 */
package com.adobe.acrobat.gui;

import com.adobe.acrobat.util.QuickSort;
import com.adobe.acrobat.util.Util;
import com.adobe.pe.notify.Transaction;

import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The key bindings: the default key map, the text that names a key press, and the dialog that
 * lists the bindings.
 */
class KeyBindings extends BasicDialog {
	/**
	 * Even indices hold key text, each followed by its command name, so the length must stay even
	 * for defaultKeymaps.
	 */
	private static final String[] defaultBindings = {
		"Ctrl+O", "Open", "Ctrl+U", "OpenURL", "Ctrl+R", "Reload", "Ctrl+N", "Window",
		"Ctrl+W", "Close", "Ctrl+P", "Print", "Ctrl+D", "DocInfo", "Ctrl+K", "GeneralPrefs",
		"Ctrl+F", "Find", "Ctrl+G", "FindAgain", "Ctrl+C", "EditCopy", "Ctrl+A", "SelectAll",
		"Home", "FirstPage", "End", "LastPage", "Left", "PrevPage", "Right", "NextPage",
		"Page Up", "PageUp", "Page Down", "PageDown", "Up", "LineUp", "Down", "LineDown",
		"Ctrl+Shift+N", "GoToPage", "Ctrl+H", "ActualSize", "Ctrl+0", "FitPage", "Ctrl+2", "FitWidth",
		"Ctrl+3", "FitVisible", "Ctrl+M", "ZoomTo", "Ctrl+L", "ToggleFullScreen",
		"Escape", "FromFullScreen", "Ctrl+Shift+I", "ContentInspector",
		"F1", "ListBindings" };

	KeyBindings(Frame frame, AcroViewContext context, Transaction transaction) {
		super(frame, Util.getDialogString("Keys:Title"), false);
		Hashtable keymaps = CommandRegistry.getKeymaps();
		String[] lines = new String[keymaps.size()];
		int i = 0;
		for (Enumeration e = keymaps.keys(); e.hasMoreElements(); i++) {
			String key = (String) e.nextElement();
			// The command name comes first, so sorting orders the list by command, e.g. "Close
			// Ctrl+W".
			lines[i] = keymaps.get(key) + "    " + key;
		}
		// The bounds are inclusive, so the whole array is sorted.
		QuickSort.sort(lines, 0, lines.length - 1);
		// At most 20 rows show at once, and longer lists scroll vertically.
		TextArea list = new TextArea(Util.join("\n", lines), Math.min(lines.length, 20), 36, TextArea.SCROLLBARS_VERTICAL_ONLY);
		list.setEditable(false);
		add(list, "Center");
		pack();
		restoreLocation();
	}

	/**
	 * Only OK is offered, since the dialog just shows read-only text.
	 */
	protected void arrangeButtons() {
		buttons.add(ok);
	}

	static Hashtable defaultKeymaps() {
		Hashtable keymaps = new Hashtable();
		// A key text listed twice keeps only its later command.
		for (int i = 0; i < defaultBindings.length; i += 2)
			keymaps.put(defaultBindings[i], defaultBindings[i + 1]);
		return keymaps;
	}

	/**
	 * The text of a key press, modifiers first: "Ctrl+Shift+N", "Page Down".
	 */
	public static String getKeybindingText(KeyEvent event) {
		int modifiers = event.getModifiersEx();
		String text = KeyEvent.getKeyText(event.getKeyCode());
		// Each prefix is put in front of the text so far, so the last one applied ends up first:
		// Ctrl, then Alt, then Shift. Meta also yields "Ctrl+".
		if ((modifiers & InputEvent.SHIFT_DOWN_MASK) != 0)
			text = "Shift+" + text;
		if ((modifiers & InputEvent.ALT_DOWN_MASK) != 0)
			text = "Alt+" + text;
		if ((modifiers & (InputEvent.CTRL_DOWN_MASK | InputEvent.META_DOWN_MASK)) != 0)
			text = "Ctrl+" + text;
		return text;
	}
}
