package com.adobe.acrobat.gui;

import static org.junit.Assert.assertTrue;

import com.adobe.acrobat.Viewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the viewer as its users do and finds and drives its windows from a test. */
public class ViewerTestKit {
	/** A fresh folder; the preferences file and the fonts folder are kept in it. */
	public static File tempDir(String name) throws Exception {
		File dir = File.createTempFile(name, "");
		dir.delete();
		dir.mkdir();
		System.setProperty("viewer.prefs", new File(dir, "prefs").getPath());
		System.setProperty("user.home", dir.getPath());
		return dir;
	}

	/** Starts Viewer on a file path or URL (null: none) and returns its new window. */
	public static ViewerFrame start(String document) throws Exception {
		List<Window> before = Arrays.asList(Window.getWindows());
		Viewer.main(document == null ? new String[0] : new String[] {document});
		return (ViewerFrame) find(ViewerFrame.class, before);
	}

	public static AcroViewContext context(ViewerFrame frame) {
		return ((BasicPanel) child(frame, ViewerPanel.class)).context;
	}

	/** Runs a command as its menu item does, on the event thread. */
	public static void command(ViewerFrame frame, String name) throws Exception {
		AcroViewContext context = context(frame);
		EventQueue.invokeAndWait(() -> ViewerFrame.invokeVerb(context, CommandRegistry.getCommand(context, name)));
	}

	public static boolean enabled(ViewerFrame frame, String name) throws Exception {
		AcroViewContext context = context(frame);
		return onEDT(() -> CommandRegistry.getCommand(context, name).isEnabled(null));
	}

	/** Presses a key in the window as the key dispatcher gets it. */
	public static void key(ViewerFrame frame, int code, int modifiers) throws Exception {
		EventQueue.invokeAndWait(() -> frame.dispatchKeyEvent(new KeyEvent(frame, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED)));
	}

	/** Waits for a shown window of that type that was not among those given. */
	public static Window find(Class<?> type, List<Window> before) throws Exception {
		for (int i = 0; i < 200; i++) {
			Window w = onEDT(() -> {
				for (Window window : Window.getWindows())
					if (type.isInstance(window) && window.isShowing() && !before.contains(window))
						return window;
				return null;
			});
			if (w != null)
				return w;
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	public static Window find(Class<?> type) throws Exception {
		return find(type, Arrays.asList());
	}

	public static Component child(Container c, Class<?> type) {
		for (Component k : c.getComponents()) {
			Component found = type.isInstance(k) ? k : k instanceof Container ? child((Container) k, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !onEDT(condition); i++)
			Thread.sleep(50);
		assertTrue(onEDT(condition));
	}

	@SuppressWarnings("unchecked")
	public static <T> T onEDT(Callable<T> call) throws Exception {
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		EventQueue.invokeAndWait(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		if (error[0] != null)
			throw error[0];
		return (T) result[0];
	}
}
