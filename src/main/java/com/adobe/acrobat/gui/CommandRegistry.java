package com.adobe.acrobat.gui;

import com.adobe.pe.awt.UIVerb;
import com.adobe.pe.notify.Transaction;

import java.util.Hashtable;

/**
 * The named commands of each viewing context, and the key map from key text to command name.
 */
public class CommandRegistry {
	/** The navigation verbs, registered for each context's page view. */
	static final String[] navigationCommands = {
		"FirstPage", "PrevPage", "NextPage", "LastPage", "PageUp", "PageDown", "LineUp", "LineDown",
		"GoToPage" };

	/**
	 * Maps each context to a table from command name to verb.
	 */
	private static Hashtable commands = new Hashtable();
	private static Hashtable keymaps;

	public static void addCommand(UIVerb verb, AcroViewContext context, String name) {
		Hashtable table = (Hashtable) commands.get(context);
		if (table == null) {
			table = new Hashtable();
			commands.put(context, table);
		}
		// Registering a name again in the same context replaces the earlier verb.
		table.put(name, verb);
	}

	/** The command of that name in the context, or null. */
	public static UIVerb getCommand(AcroViewContext context, String name) {
		Hashtable table = (Hashtable) commands.get(context);
		return table == null ? null : (UIVerb) table.get(name);
	}

	/** Forgets the commands of a context whose window has closed. */
	static void removeCommands(AcroViewContext context) {
		commands.remove(context);
	}

	/**
	 * Runs the command within a transaction already running.
	 */
	public static void executeCommand(Transaction transaction, AcroViewContext context, String name) throws Exception {
		// The name must be registered in the context. An unknown one makes getCommand return null,
		// and this throws NullPointerException.
		getCommand(context, name).getTransactor().buildChangesIn(transaction);
	}

	/**
	 * Runs the command in a transaction of its own.
	 */
	public static void executeCommand(AcroViewContext context, String name) throws Exception {
		getCommand(context, name).invoke(context);
	}

	/** Whether a command of that name is offered at all. */
	public static boolean isCommandAllowed(String name) {
		// A command counts as allowed only if some key text maps to it. The context plays no part.
		return getKeymaps().containsValue(name);
	}

	/** Key text, as KeyBindings.getKeybindingText gives it, to command name. */
	public static synchronized Hashtable getKeymaps() {
		// Built once, on first use. Synchronized so that concurrent callers get the same table.
		if (keymaps == null)
			keymaps = KeyBindings.defaultKeymaps();
		return keymaps;
	}

	public static void registerAllCommands(AcroViewContext context) {
		SimpleUIVerb.registerCommands(context);
		ZoomUIVerb.registerCommands(context);
		PageLayoutUIVerb.registerCommands(context);
		PrintUIVerb.registerCommands(context);
		InspectorUIVerb.registerCommands(context);
		EditUIVerb.registerCommands(context);
		// Navigation verbs are registered last, so they replace any earlier verb with the same
		// name. Each is bound to the page view the context has now.
		for (int i = 0; i < navigationCommands.length; i++)
			addCommand(new PVNavigationVerb(context.getPageView(), navigationCommands[i]), context, navigationCommands[i]);
	}
}
