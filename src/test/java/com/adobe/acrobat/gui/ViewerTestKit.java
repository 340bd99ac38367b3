package com.adobe.acrobat.gui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adobe.acrobat.Viewer;
import com.adobe.pe.awt.MessageDialog;
import com.adobe.pe.awt.MultilineLabel;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the viewer as its users do and finds and drives its windows from a test. */
public class ViewerTestKit {
	/** A fresh folder; the preferences file and the fonts folder are kept in it. */
	public static File tempDir(String name) throws Exception {
		// The temp file only reserves a unique name; it is deleted and a folder made in its place,
		// so each call gets a new, empty folder.
		File dir = File.createTempFile(name, "");
		dir.delete();
		dir.mkdir();
		// Both properties are JVM-wide, so each call points the next started viewer at the new
		// folder, away from any earlier test's files.
		System.setProperty("viewer.prefs", new File(dir, "prefs").getPath());
		System.setProperty("user.home", dir.getPath());
		return dir;
	}

	/** Starts Viewer on a file path or URL (null: none) and returns its new window. */
	public static ViewerFrame start(String document) throws Exception {
		// Windows open before the start, such as an earlier test's viewer in the same JVM, are
		// skipped, so only the window this start opened is returned.
		List<Window> before = Arrays.asList(Window.getWindows());
		Viewer.main(document == null ? new String[0] : new String[] {document});
		return (ViewerFrame) find(ViewerFrame.class, before);
	}

	public static AcroViewContext context(ViewerFrame frame) {
		// The context is taken from the first ViewerPanel found depth-first in the frame.
		return ((BasicPanel) child(frame, ViewerPanel.class)).context;
	}

	/** Runs a command as its menu item does, on the event thread. */
	public static void command(ViewerFrame frame, String name) throws Exception {
		AcroViewContext context = context(frame);
		// invokeAndWait returns only after the command ran, so its effect is visible to the next
		// line. A command that shows a modal dialog would block here until the dialog closes; use
		// later for those.
		EventQueue.invokeAndWait(() -> ViewerFrame.invokeVerb(context, CommandRegistry.getCommand(context, name)));
	}

	/** Runs a command as its menu item does, without waiting: it may show a modal dialog. */
	public static void later(ViewerFrame frame, String name) {
		AcroViewContext context = context(frame);
		// Returns at once; the caller finds the dialog with find and works it from the test
		// thread.
		EventQueue.invokeLater(() -> ViewerFrame.invokeVerb(context, CommandRegistry.getCommand(context, name)));
	}

	public static int page(ViewerFrame frame) throws Exception {
		return onEDT(() -> context(frame).getPageView().getCurrentPage(null));
	}

	public static int numPages(ViewerFrame frame) throws Exception {
		return onEDT(() -> context(frame).getPageView().getNumPages(null));
	}

	public static boolean enabled(ViewerFrame frame, String name) throws Exception {
		AcroViewContext context = context(frame);
		return onEDT(() -> CommandRegistry.getCommand(context, name).isEnabled(null));
	}

	/** Presses a key in the window as the key dispatcher gets it. */
	public static void key(ViewerFrame frame, int code, int modifiers) throws Exception {
		// Dispatched straight to the frame, so no focus is needed. Only KEY_PRESSED is sent, with
		// no typed or released event.
		EventQueue.invokeAndWait(() -> frame.dispatchKeyEvent(new KeyEvent(frame, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED)));
	}

	/** Waits for a shown window of that type that was not among those given. */
	public static Window find(Class<?> type, List<Window> before) throws Exception {
		// Up to 200 polls 50 ms apart, about 10 seconds, before failing.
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
		// With no windows to skip, a matching window shown before the call is returned too.
		return find(type, Arrays.asList());
	}

	/** Whether a window of that type shows; on the event thread. */
	public static boolean showing(Class<?> type) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return true;
		return false;
	}

	/**
	 * Depth-first through nested containers, in component order; an empty list when none match.
	 */
	public static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				found.add(type.cast(k));
			if (k instanceof Container)
				found.addAll(all((Container) k, type));
		}
		return found;
	}

	/** The first button with that label, or null. */
	public static Button button(Container c, String label) {
		for (Component k : c.getComponents()) {
			// Depth-first: the first match in component order wins, including one inside a nested
			// container.
			Button found = k instanceof Button && label.equals(((Button) k).getLabel()) ? (Button) k
				: k instanceof Container ? button((Container) k, label) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** Presses the button with that label; waits for what it does unless it shows a modal dialog. */
	public static void press(Container c, String label) throws Exception {
		Button b = onEDT(() -> button(c, label));
		assertNotNull(label, b);
		// invokeLater, so a modal dialog opened by the button does not block the test thread.
		EventQueue.invokeLater(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand())));
		// This empty task queues behind the action, so it returns once the action has run. A modal
		// dialog pumps the queue, so this also returns while such a dialog shows.
		onEDT(() -> null);
	}

	/** Waits for a shown message dialog with that text and presses its button with that label. */
	public static void message(String text, String button) throws Exception {
		// The label's text is read from its declared field "text" by reflection; renaming that
		// field makes this throw NoSuchFieldException.
		Field f = MultilineLabel.class.getDeclaredField("text");
		f.setAccessible(true);
		// A one-element array, so the lambda can set it. If several dialogs match, the last one
		// found is kept.
		Window[] shown = new Window[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof MessageDialog && w.isShowing() && text.equals(f.get(child(w, MultilineLabel.class))))
					shown[0] = w;
			return shown[0] != null;
		});
		press(shown[0], button);
	}

	/** How many of the component's painted pixels have that colour. */
	public static int pixels(Component c, int rgb) throws Exception {
		return onEDT(() -> {
			// A component not laid out yet has width or height 0, and BufferedImage then throws
			// IllegalArgumentException.
			BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
			// Counts what paint draws into an offscreen image, not what the screen shows. Only
			// exact colours count, so anti-aliased edge pixels are left out.
			c.paint(img.getGraphics());
			int n = 0;
			for (int x = 0; x < img.getWidth(); x++)
				for (int y = 0; y < img.getHeight(); y++)
					n += img.getRGB(x, y) == rgb ? 1 : 0;
			return n;
		});
	}

	/**
	 * Depth-first; the first match in component order, or null.
	 */
	public static Component child(Container c, Class<?> type) {
		for (Component k : c.getComponents()) {
			Component found = type.isInstance(k) ? k : k instanceof Container ? child((Container) k, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition runs on the event thread, up to 200 times 50 ms apart; the assert below
		// evaluates it once more.
		for (int i = 0; i < 200 && !onEDT(condition); i++)
			Thread.sleep(50);
		assertTrue(onEDT(condition));
	}

	@SuppressWarnings("unchecked")
	public static <T> T onEDT(Callable<T> call) throws Exception {
		// invokeAndWait throws an Error when called on the event thread, so the call runs directly
		// here.
		if (EventQueue.isDispatchThread())
			return call.call();
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		EventQueue.invokeAndWait(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				// Only Exceptions are caught and rethrown on the caller's thread. An Error such as
				// AssertionError reaches invokeAndWait, which wraps it in
				// InvocationTargetException.
				error[0] = e;
			}
		});
		if (error[0] != null)
			throw error[0];
		return (T) result[0];
	}
}
