package com.adobe.acrobat.gui;

import com.adobe.acrobat.Viewer;
import com.adobe.acrobat.file.ByteArraySource;
import com.adobe.acrobat.util.Util;
import com.adobe.pe.awt.StrobeUtils;
import com.adobe.pe.awt.UIVerb;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VObserver;
import com.adobe.pe.notify.VStrobe;
import com.adobe.pe.notify.VStrobeAsync;
import com.adobe.pe.vtypes.VBoolean;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * A viewer window: the menu bar built from the context's commands, the viewer panel, and the
 * key map.
 */
public class ViewerFrame extends Frame implements KeyEventDispatcher, VObserver {
	/**
	 * The first entry of each row is the menu's name, and the rest are command names. "-" is a
	 * separator.
	 */
	private static final String[][] menus = {
		{ "File", "Open", "OpenURL", "Reload", "-", "Window", "Close", "-", "Print", "DocInfo", "GeneralPrefs" },
		{ "Edit", "EditCopy", "SelectAll", "-", "Find", "FindAgain" },
		{ "View", "FirstPage", "PrevPage", "NextPage", "LastPage", "GoToPage", "-", "ActualSize",
			"FitPage", "FitWidth", "FitHeight", "FitVisible", "FitVisibleWidth", "FitVisibleHeight", "ZoomTo",
			"-", "SinglePage", "OneColumn", "TwoColumn", "TwoColumnLeft", "TwoColumnRight", "-",
			"ToggleFullScreen" },
		{ "Help", "About", "ListBindings", "OpenHelpFile", "OpenLicenseFile", "ContentInspector" } };
	/**
	 * Counts the windows ever made; it is never decremented, so placement only cycles.
	 */
	private static int windowCount = 0;

	private AcroViewContext context;
	/**
	 * Pairs, item then its verb; change reads them two at a time.
	 */
	private Vector items = new Vector();
	private VStrobe strobe = new VStrobeAsync(this);
	/** The key whose press last ran a command; its release is kept from where focus went (Find). */
	private int keyRan = -1;

	public ViewerFrame(AcroViewContext context, Transaction transaction) throws Exception {
		super(Util.getDialogString("Viewer:Title"));
		this.context = context;
		MenuBar menuBar = new MenuBar();
		for (int i = 0; i < menus.length; i++) {
			Menu menu = new Menu(Util.getDialogString("Menu:" + menus[i][0]));
			// The menu's name is left out of the commands.
			String[] names = new String[menus[i].length - 1];
			System.arraycopy(menus[i], 1, names, 0, names.length);
			addCommandItems(menu, context, names, items);
			menuBar.add(menu);
		}
		setMenuBar(menuBar);
		ViewerPanel panel = new ViewerPanel(context, transaction);
		add(panel, "Center");
		// Set before anything opens dialogs, which find their frame through the root component.
		context.setRootComponent(panel);
		// Cascading: each new window is 20 further down and right, back to 0 after 8 (0, 20, …
		// 140, 0).
		int offset = 20 * (windowCount++ % 8);
		setBounds(offset, offset, 1040, 900); // wide enough for the whole toolbar
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				try {
					// Closing the window runs the same Close command as the menu.
					CommandRegistry.executeCommand(ViewerFrame.this.context, "Close");
				} catch (Exception ex) {
					ViewerFrame.this.context.reportError(null, ex, false);
				}
			}
		});
		// The dispatcher sees keys from every window; dispatchKeyEvent keeps only this frame's.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
		Viewer.registerViewerWindow(this);
		StrobeUtils.setAllStrobesActive(transaction, this, true);
		strobe.setActive(transaction, true);
	}

	/**
	 * Opens a window on the source as the start does: the window first, then the document, its
	 * open password asked for. When the user cancels, the window closes again.
	 */
	static AcroViewContext open(Transaction transaction, ByteArraySource bas) throws Exception {
		AcroViewContext context = new AcroViewContext(transaction);
		ViewerFrame frame = new ViewerFrame(context, transaction);
		frame.setVisible(true);
		context.setByteArraySource(transaction, bas);
		// No object store means no document was opened, e.g. the password was cancelled.
		if (context.getPDFObjStore(transaction) == null)
			frame.close(transaction);
		return context;
	}

	/**
	 * Adds a menu item for each named command the context has; "-" adds a separator. Each item
	 * and its verb are added to the vector, when there is one.
	 */
	static void addCommandItems(Menu menu, final AcroViewContext context, String[] names, Vector items) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals("-")) {
				// No separator starts a menu, e.g. when the commands before it are missing.
				if (menu.getItemCount() > 0)
					menu.addSeparator();
				continue;
			}
			final UIVerb verb = CommandRegistry.getCommand(context, names[i]);
			// Commands the context does not have get no item.
			if (verb == null)
				continue;
			String label = Util.getDialogString("Command:" + names[i]);
			MenuItem item;
			// A verb with a selected value gets a check item, whose state change sets from the
			// verb.
			if (verb.getVSelected() != null) {
				item = new CheckboxMenuItem(label);
				((CheckboxMenuItem) item).addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						invokeVerb(context, verb);
					}
				});
			} else {
				item = new MenuItem(label);
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						invokeVerb(context, verb);
					}
				});
			}
			menu.add(item);
			if (items != null) {
				items.addElement(item);
				items.addElement(verb);
			}
		}
	}

	static void invokeVerb(AcroViewContext context, UIVerb verb) {
		try {
			// Checked again here, since keys arrive without regard to the menu's enabled state.
			if (verb.isEnabled(null))
				verb.invoke(context);
		} catch (Exception e) {
			context.reportError(null, e, false);
		}
	}

	/** Enables each menu item while its verb can act, and checks the selected ones. */
	public void change(Requester requester) throws Exception {
		// Steps by two through the item–verb pairs.
		for (int i = 0; i < items.size(); i += 2) {
			MenuItem item = (MenuItem) items.elementAt(i);
			UIVerb verb = (UIVerb) items.elementAt(i + 1);
			item.setEnabled(verb.isEnabled(requester));
			VBoolean selected = verb.getVSelected();
			if (selected != null)
				((CheckboxMenuItem) item).setState(selected.booleanValue(requester));
		}
	}

	/**
	 * Runs the command bound to a key pressed in this window or its full screen window.
	 */
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Swallows the release of the key that ran a command, so the component the command focused
		// (Find's field) never gets a lone release.
		if (e.getID() == KeyEvent.KEY_RELEASED && e.getKeyCode() == keyRan) {
			keyRan = -1;
			return true;
		}
		if (e.getID() != KeyEvent.KEY_PRESSED)
			return false;
		Component c = e.getComponent();
		// Finds the window the key came from.
		while (c != null && !(c instanceof Window))
			c = c.getParent();
		// Only this frame and the windows it owns, such as its full screen window. Dialogs keep
		// their keys.
		if (c != this && (c == null || c instanceof Dialog || ((Window) c).getOwner() != this))
			return false;
		String name = (String) CommandRegistry.getKeymaps().get(KeyBindings.getKeybindingText(e));
		UIVerb verb = name == null ? null : CommandRegistry.getCommand(context, name);
		if (verb == null)
			return false;
		// Set before the command runs, so the release is caught even if the command moves focus.
		keyRan = e.getKeyCode();
		invokeVerb(context, verb);
		// True consumes the press, so the focused component does not get it too.
		return true;
	}

	/**
	 * Closes the window; the program ends when it was the last.
	 */
	public void close(Transaction transaction) {
		StrobeUtils.setAllStrobesActive(transaction, this, false);
		strobe.setActive(transaction, false);
		// Removed, or the global focus manager would keep this frame and keep running its key
		// bindings after close.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
		CommandRegistry.removeCommands(context);
		dispose();
		Viewer.unregisterViewerWindow(this);
	}
}
