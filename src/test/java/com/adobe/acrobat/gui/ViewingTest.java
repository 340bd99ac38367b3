/*
 * Drives a viewer started through ViewerTestKit.start on PDFs written with PDFBox, then checks
 * page number, aperture, scale and layout read back from the PageView on the event thread, along
 * with status bar text, menu and button enablement and dialogs. Small helpers wrap the kit: pdf
 * writes the document, later and enter handle modal dialogs posted without waiting, mouse and
 * scrollBar dispatch synthetic events, and status reads the status bar's labels. Most checks poll
 * with waitFor because commands and keys take effect on the event thread after the test thread
 * moves on. Each test starts its own viewer windows.
 */
package com.adobe.acrobat.gui;

import static com.adobe.acrobat.gui.ViewerTestKit.*;
import static java.awt.event.KeyEvent.*;
import static java.awt.event.MouseEvent.*;
import static org.junit.Assert.*;

import com.adobe.acrobat.util.Util;
import com.adobe.pe.awt.MessageDialog;
import com.adobe.pe.awt.VButton;

import java.awt.*;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;

/** Viewing through commands, keys, dialogs and the mouse on a started viewer. */
public class ViewingTest {
	/** Letter pages, each with a black block. */
	static String pdf(int pages) throws Exception {
		// tempDir also points the preferences file and user.home at the new folder, so each
		// document gets fresh preferences.
		File file = new File(tempDir("view"), "doc.pdf");
		try (PDDocument doc = new PDDocument()) {
			for (int i = 0; i < pages; i++) {
				PDPage page = new PDPage(PDRectangle.LETTER);
				doc.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					// Letter is 612 by 792 points; this 300 by 400 block covers 120000 of its
					// 484704 square points, about a quarter, which startShowsTheFirstPage relies
					// on.
					cs.addRect(150, 200, 300, 400);
					cs.fill();
				}
			}
			doc.save(file);
		}
		return file.getPath();
	}

	static PageView pv(ViewerFrame f) {
		return context(f).getPageView();
	}

	/**
	 * The visible part of the page view's content, in the same coordinates as pageRect; its y
	 * grows as the view scrolls down.
	 */
	static Rectangle aperture(ViewerFrame f) throws Exception {
		return onEDT(() -> pv(f).getAperture(null));
	}

	static Rectangle pageRect(ViewerFrame f, int n) throws Exception {
		return onEDT(() -> pv(f).getPageRectangle(n, null));
	}

	/** Runs a command that opens a modal dialog, and returns the dialog. */
	static Window later(ViewerFrame f, String name, Class<?> dialog) throws Exception {
		// Posted without waiting because the dialog is modal and invokeAndWait would block until
		// it closed.
		ViewerTestKit.later(f, name);
		// No window list is passed, so any shown window of that type counts.
		return find(dialog);
	}

	/** Types into the field and presses OK; false (the message closed) when refused. */
	static boolean enter(BasicDialog d, String text) throws Exception {
		TextField field = (TextField) child(d, TextField.class);
		// Snapshot of the windows so the refusal message found below is a new one, not one left
		// open before.
		java.util.List<Window> before = Arrays.asList(Window.getWindows());
		// Setting the text and ok go in one posted task; ok may open a modal message, so the test
		// thread does not wait for it.
		EventQueue.invokeLater(() -> { field.setText(text); d.ok(); });
		// Either ok accepted and closed the dialog, or it refused and a MessageDialog appeared
		// while the dialog stays up.
		waitFor(() -> !d.isShowing() || showing(MessageDialog.class));
		if (!d.isShowing())
			return true;
		Window message = find(MessageDialog.class, before);
		// Disposing only the message leaves the dialog open, so the next enter can reuse the same
		// dialog.
		EventQueue.invokeAndWait(message::dispose);
		return false;
	}

	static MenuItem menuItem(Frame f, String command) {
		// Only the menu at index 2 is searched; labels come from the dialog strings under
		// Command:<name>, and no match gives null.
		Menu view = f.getMenuBar().getMenu(2);
		for (int j = 0; j < view.getItemCount(); j++)
			if (view.getItem(j).getLabel().equals(Util.getDialogString("Command:" + command)))
				return view.getItem(j);
		return null;
	}

	static void mouse(ViewerFrame f, int id, int x, int y) throws Exception {
		Component c = pv(f).getDisplayComponent();
		// Dispatched straight to the display component with button 1 held, one click and a zero
		// timestamp; invokeAndWait returns after the handler ran.
		EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, 0, BUTTON1_DOWN_MASK, x, y, 1, false, BUTTON1)));
	}

	static boolean selected(ViewerFrame f, String name) throws Exception {
		return onEDT(() -> CommandRegistry.getCommand(context(f), name).getVSelected().booleanValue(null));
	}

	/** The status text and the page number. */
	static String status(ViewerFrame f, int which) {
		// which picks the Label by child index; the tests read index 1, whose text reads like
		// "Page 3 of 5" with 1-based numbers.
		return ((Label) ((Container) child(f, ViewerPanel.StatusBar.class)).getComponent(which)).getText();
	}

	static void scrollBar(ViewerFrame f, int value) throws Exception {
		Scrollbar bar = pv(f).getScrollerLogic().vVscrollbar;
		// A TRACK adjustment, as dragging the thumb sends; the value becomes the aperture's new y.
		EventQueue.invokeAndWait(() -> bar.dispatchEvent(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, value)));
		// Waits until the view has scrolled, e.g. scrollBar(f, 1500) returns once the aperture's y
		// is 1500.
		waitFor(() -> bar.isVisible() && aperture(f).y == value);
	}

	/** One column at 100 %, so the view scrolls through the pages. */
	static ViewerFrame oneColumn() throws Exception {
		ViewerFrame f = start(pdf(5));
		// One column stacks all five pages, and ActualSize draws 612 points as 612 pixels, so the
		// column is over 3960 pixels tall and scrolling passes through pages.
		command(f, "OneColumn");
		command(f, "ActualSize");
		return f;
	}

	@Test
	public void startShowsTheFirstPage() throws Exception {
		ViewerFrame f = start(pdf(5));
		// page() is 0-based while the label is 1-based.
		waitFor(() -> status(f, 1).equals("Page 1 of 5") && page(f) == 0);
		Component canvas = pv(f).getDisplayComponent();
		Rectangle r = pageRect(f, 0);
		// Thresholds of a fifth black and two thirds white sit below the true fractions of about
		// 0.25 and 0.75, leaving room for scaling and edges.
		int area = r.width * r.height;
		// the block is a quarter of the page, the rest of it white
		waitFor(() -> pixels(canvas, Color.black.getRGB()) > area / 5 && pixels(canvas, Color.white.getRGB()) > area * 2 / 3);
	}

	@Test
	public void navigationCommandsAndKeysMoveThroughTheDocument() throws Exception {
		ViewerFrame f = start(pdf(5));
		// Each pair is a key and the 0-based page it must reach from the step before: End to 4,
		// Left back to 3, Home to 0, Right to 1.
		int[][] steps = { { VK_END, 4 }, { VK_LEFT, 3 }, { VK_HOME, 0 }, { VK_RIGHT, 1 } };
		String[] names = { "LastPage", "PrevPage", "FirstPage", "NextPage" };
		// Iterations 0 to 3 press the keys and 4 to 7 run the matching commands, so both paths go
		// through the same page sequence.
		for (int i = 0; i < 8; i++) {
			int[] step = steps[i % 4];
			if (i < 4)
				key(f, step[0], 0);
			else
				command(f, names[i % 4]);
			waitFor(() -> page(f) == step[1]);
		}
		// in single page layout, paging past the page's end shows the next page
		key(f, VK_PAGE_DOWN, 0);
		waitFor(() -> page(f) == 2);
		key(f, VK_PAGE_UP, 0);
		waitFor(() -> page(f) == 1);

		ViewerFrame g = oneColumn();
		// h and y are read once; each step adds its delta to y, so PageDown scrolls one aperture
		// height, the arrows 16 pixels, and the sequence ends back where it began.
		int h = aperture(g).height, y = aperture(g).y;
		int[][] scrolls = { { VK_PAGE_DOWN, h }, { VK_DOWN, 16 }, { VK_UP, -16 }, { VK_PAGE_UP, -h } };
		for (int[] s : scrolls) {
			key(g, s[0], 0);
			// want is a fresh final copy for the lambda while y keeps the running total.
			int want = y += s[1];
			waitFor(() -> aperture(g).y == want);
		}
	}

	@Test
	public void goToPageDialogGoesToAGoodPageOnly() throws Exception {
		ViewerFrame f = start(pdf(5));
		// later returns once the dialog shows, while its modal loop keeps running.
		GoToPageDialog d = (GoToPageDialog) later(f, "GoToPage", GoToPageDialog.class);
		// Page 9 is beyond the five pages and "two" is no number; each refusal shows a message and
		// leaves the page at 0.
		assertFalse(enter(d, "9"));
		assertFalse(enter(d, "two"));
		assertEquals(0, page(f));
		// Entered numbers are 1-based: "4" moves to page index 3.
		assertTrue(enter(d, "4"));
		waitFor(() -> page(f) == 3);
	}

	@Test
	public void commandsAreEnabledOnlyWhereTheyCanAct() throws Exception {
		ViewerFrame f = start(pdf(5));
		// Paired by index: on the first page each up command is disabled while its down partner is
		// enabled, and on the last page this flips.
		String[] up = { "FirstPage", "PrevPage", "PageUp", "LineUp" }, down = { "NextPage", "LastPage", "PageDown", "LineDown" };
		for (int i = 0; i < 4; i++)
			assertTrue(!enabled(f, up[i]) && enabled(f, down[i]));
		// Menu items and the toolbar button follow the command state asynchronously, hence waitFor
		// rather than a direct assert.
		waitFor(() -> !menuItem(f, "PrevPage").isEnabled() && !button(f, "First Page").isEnabled() && menuItem(f, "NextPage").isEnabled());
		command(f, "LastPage");
		waitFor(() -> page(f) == 4);
		for (int i = 0; i < 4; i++)
			assertTrue(enabled(f, up[i]) && !enabled(f, down[i]));
		waitFor(() -> menuItem(f, "PrevPage").isEnabled() && !menuItem(f, "NextPage").isEnabled());

		ViewerFrame one = start(pdf(1));
		// With one page, paging and the multi-column layouts have nothing to act on, while
		// SinglePage stays enabled.
		for (String name : new String[] { "NextPage", "GoToPage", "PageDown", "OneColumn", "TwoColumn" })
			assertFalse(name, enabled(one, name));
		assertTrue(enabled(one, "SinglePage"));
		assertTrue(enter((BasicDialog) later(one, "ZoomTo", ZoomLevelButton.class), "200%")); // taller than the view: the one page scrolls
		// LineDown becomes enabled only once the zoomed page is taller than the view.
		waitFor(() -> enabled(one, "LineDown"));
		command(one, "LineDown");
		waitFor(() -> aperture(one).y > 0);
		// start(null) opens a window with no document: document commands are off, but Window,
		// About and Open stay on.
		ViewerFrame none = start(null);
		for (String name : new String[] { "ActualSize", "ZoomTo", "SinglePage", "FirstPage" })
			assertFalse(name, enabled(none, name));
		assertTrue(enabled(none, "Window") && enabled(none, "About") && enabled(none, "Open"));
	}

	@Test
	public void zoomCommandsFitThePageToTheView() throws Exception {
		ViewerFrame f = start(pdf(5));
		// Ctrl+H, Ctrl+2 and Ctrl+0 each set a scale type, read back as its name.
		for (Object[] k : new Object[][] { { VK_H, "FixedZoom" }, { VK_2, "FitWidth" }, { VK_0, "FitPage" } }) {
			key(f, (int) k[0], CTRL_DOWN_MASK);
			assertEquals(k[1], onEDT(() -> pv(f).getScaleType(null)));
		}
		for (String fit : new String[] { "FitPage", "FitWidth", "FitHeight", "FitVisible", "FitVisibleWidth", "FitVisibleHeight", "ActualSize" }) {
			command(f, fit);
			Rectangle ap = aperture(f), r = pageRect(f, 0);
			// a fit leaves 15 pixels of margin
			boolean width = Math.abs(ap.width - 15 - r.width) <= 2, height = Math.abs(ap.height - 15 - r.height) <= 2;
			// Only FitPage and FitVisible take this branch: they fill one side and fit inside the
			// other; Width and Height fits fill their side, and ActualSize shows the letter page
			// at its 612 points.
			if (fit.endsWith("Page") || fit.endsWith("Visible"))
				assertTrue(fit, width && r.height <= ap.height || height && r.width <= ap.width);
			else
				assertTrue(fit, fit.endsWith("Width") ? width : fit.endsWith("Height") ? height : r.width == 612);
			// Each fit also marks its own command as selected.
			assertTrue(selected(f, fit));
		}
	}

	@Test
	public void zoomDialogRefusesBadInputAndKeepsTheCentre() throws Exception {
		ViewerFrame f = oneColumn();
		scrollBar(f, 1000);
		Rectangle ap = aperture(f), r = pageRect(f, 1);
		// fx and fy give the aperture's centre as a fraction of page 1's rectangle, e.g. a centre
		// 396 pixels below its top on a 792 tall page gives fy 0.5.
		double fx = (ap.x + ap.width / 2 - r.x) / (double) r.width, fy = (ap.y + ap.height / 2 - r.y) / (double) r.height;
		ZoomLevelButton d = (ZoomLevelButton) later(f, "ZoomTo", ZoomLevelButton.class);
		assertFalse(enter(d, "abc"));
		// 900 is refused as well, and the scale stays unchanged.
		assertFalse(enter(d, "900"));
		// The percent sign is accepted, giving scale 2.
		assertTrue(enter(d, "200%"));
		waitFor(() -> pv(f).getScale(null) == 2f);
		// the point at the centre stays where it was in the window
		Rectangle now = aperture(f), q = pageRect(f, 1);
		// The same fractions applied to the new page rectangle must land at the same offset in the
		// aperture, within 2 pixels.
		assertEquals(ap.width / 2, q.x + fx * q.width - now.x, 2);
		assertEquals(ap.height / 2, q.y + fy * q.height - now.y, 2);
	}

	@Test
	public void pageLayoutsArrangeTheGrid() throws Exception {
		ViewerFrame f = start(pdf(5));
		// columns, rows, then the columns of pages 0, 1 and 2
		Object[][] grids = { { "TwoColumn", 2, 3, 1, 0, 1 }, { "TwoColumnLeft", 2, 3, 0, 1, 0 }, { "TwoColumnRight", 2, 3, 1, 0, 1 },
			{ "OneColumn", 1, 5, 0, 0, 0 }, { "SinglePage", 1, 1, 0, 0, 0 } };
		// TwoColumn and TwoColumnRight put page 0 in the right column, TwoColumnLeft in the left;
		// five pages in two columns take three rows.
		for (Object[] g : grids) {
			command(f, (String) g[0]);
			assertTrue(selected(f, (String) g[0]));
			assertEquals(g[1], onEDT(() -> pv(f).getNumColumns(null)));
			assertEquals(g[2], onEDT(() -> pv(f).getNumRows(null)));
			// SinglePage is skipped because it shows one page at a time, so no page columns are
			// checked for it.
			for (int n = 0; n < 3 && !g[0].equals("SinglePage"); n++) {
				int page = n;
				assertEquals(g[0] + " " + n, g[3 + n], onEDT(() -> pv(f).getPageColumn(page, null)));
			}
		}
	}

	@Test
	public void scrollBarsScrollAndTheMiddlePageBecomesCurrent() throws Exception {
		ViewerFrame f = oneColumn();
		// At 1500 pixels down, page index 2 fills the middle of the view, becomes current and
		// enables PrevPage.
		scrollBar(f, 1500);
		waitFor(() -> page(f) == 2 && status(f, 1).equals("Page 3 of 5"));
		assertTrue(enabled(f, "PrevPage"));
	}

	@Test
	public void fullScreenGoesAndComesBack() throws Exception {
		ViewerFrame f = start(pdf(5));
		// The panel is kept so the test can follow it into the full-screen window and back.
		ViewerPanel panel = (ViewerPanel) child(f, ViewerPanel.class);
		PageView pv = pv(f);
		MenuBar menus = f.getMenuBar();
		command(f, "ActualSize");
		// Ctrl+L enters full screen: the panel moves into another shown window, the frame loses
		// its menu bar, the panel its toolbar and status bar, and the view fits the page.
		key(f, VK_L, CTRL_DOWN_MASK);
		assertTrue(panel.getParent() instanceof Window && panel.getParent() != f && panel.getParent().isShowing());
		assertFalse(panel.hasToolbar() || panel.hasStatusbar() || f.getMenuBar() == menus);
		assertEquals("FitPage", onEDT(() -> pv.getScaleType(null)));
		// Escape restores the parent, the bars, the menu bar and the scale type from before, so
		// ActualSize reads back as FixedZoom.
		key(f, VK_ESCAPE, 0);
		assertTrue(panel.getParent() == f && panel.hasToolbar() && panel.hasStatusbar() && f.getMenuBar() == menus);
		assertEquals("FixedZoom", onEDT(() -> pv.getScaleType(null)));
		// a fit comes back as the fit, not as its last scale
		command(f, "FitWidth");
		key(f, VK_L, CTRL_DOWN_MASK);
		key(f, VK_ESCAPE, 0);
		assertTrue(selected(f, "FitWidth"));
		// a toolbar hidden before full screen stays hidden after it
		EventQueue.invokeAndWait(panel::removeToolbar);
		key(f, VK_L, CTRL_DOWN_MASK);
		// The two presses enter and then leave full screen.
		key(f, VK_L, CTRL_DOWN_MASK);
		assertTrue(panel.getParent() == f && !panel.hasToolbar() && panel.hasStatusbar());
	}

	@Test
	public void handToolDragsTheView() throws Exception {
		ViewerFrame f = oneColumn();
		// Selects the hand tool as pressing its toolbar button would.
		EventQueue.invokeAndWait(((VButton) button(f, "Hand"))::perform);
		int y = aperture(f).y;
		// The drag from y 400 to 250 moves the mouse 150 pixels up, so the aperture's y must grow
		// by 150.
		mouse(f, MOUSE_ENTERED, 300, 400);
		mouse(f, MOUSE_PRESSED, 300, 400);
		mouse(f, MOUSE_DRAGGED, 300, 350);
		mouse(f, MOUSE_DRAGGED, 300, 250);
		mouse(f, MOUSE_RELEASED, 300, 250);
		waitFor(() -> aperture(f).y == y + 150);
	}

	@Test
	public void zoomToolZoomsAboutTheClick() throws Exception {
		ViewerFrame f = start(pdf(5));
		command(f, "ActualSize");
		// With the Zoom In tool, each click steps the scale from 1 to 1.25, 1.5 and then 2.
		EventQueue.invokeAndWait(((VButton) button(f, "Zoom In"))::perform);
		for (float scale : new float[] { 1.25f, 1.5f, 2f }) {
			Rectangle ap = aperture(f), r = pageRect(f, 0);
			// x is a third of the way across the page, in display-component coordinates: page x
			// minus aperture x.
			int x = r.x - ap.x + r.width / 3;
			// fx and fy place the clicked point as fractions of the page before the zoom.
			double fx = (ap.x + x - r.x) / (double) r.width, fy = (ap.y + 300 - r.y) / (double) r.height;
			mouse(f, MOUSE_PRESSED, x, 300);
			mouse(f, MOUSE_RELEASED, x, 300);
			waitFor(() -> pv(f).getScale(null) == scale);
			// the page point clicked stays under the mouse; a page narrower than the view stays centred
			Rectangle now = aperture(f), q = pageRect(f, 0);
			assertEquals(300, q.y + fy * q.height - now.y, 2);
			// The horizontal position is checked only once the page is wider than the view, since
			// a narrower page stays centred.
			if (q.width > now.width)
				assertEquals(x, q.x + fx * q.width - now.x, 2);
		}
	}

	@Test
	public void newWindowShowsTheDocumentAndCloseClosesOnlyIt() throws Exception {
		ViewerFrame f = start(pdf(5));
		java.util.List<Window> before = Arrays.asList(Window.getWindows());
		// Ctrl+N opens a second window on the same document.
		key(f, VK_N, CTRL_DOWN_MASK);
		ViewerFrame g = (ViewerFrame) find(ViewerFrame.class, before);
		// Both windows hold the same object store instance.
		assertSame(onEDT(() -> context(f).getPDFObjStore(null)), onEDT(() -> context(g).getPDFObjStore(null)));
		command(g, "NextPage");
		waitFor(() -> status(g, 1).equals("Page 2 of 5"));
		// Each window keeps its own current page.
		assertEquals(0, page(f));
		// Ctrl+W disposes only g, while f stays showing and still navigates.
		key(g, VK_W, CTRL_DOWN_MASK);
		assertTrue(!g.isDisplayable() && f.isShowing());
		command(f, "LastPage");
		waitFor(() -> page(f) == 4);
	}

	@Test
	public void listBindingsAndAboutShow() throws Exception {
		ViewerFrame f = start(pdf(2));
		// F1 lists the key bindings, pairing each command name with its key.
		key(f, VK_F1, 0);
		KeyBindings keys = (KeyBindings) find(KeyBindings.class);
		assertTrue(((TextArea) child(keys, TextArea.class)).getText().contains("NextPage    Right"));
		AboutDialog about = (AboutDialog) later(f, "About", AboutDialog.class);
		EventQueue.invokeAndWait(about::ok);
		assertFalse(about.isShowing());
	}

	@Test
	public void statusBarShowsThePage() throws Exception {
		ViewerFrame f = start(pdf(2));
		waitFor(() -> status(f, 1).equals("Page 1 of 2"));
		command(f, "NextPage");
		waitFor(() -> status(f, 1).equals("Page 2 of 2"));
	}

	@Test
	public void anErrorShowsTheErrorDialogOnce() throws Exception {
		File bad = new File(tempDir("error"), "bad.pdf");
		// Text that is no PDF makes the load fail.
		Files.write(bad.toPath(), "not a PDF".getBytes());
		ViewerFrame f = start(bad.getPath());
		ErrorDialog error = (ErrorDialog) find(ErrorDialog.class);
		EventQueue.invokeAndWait(error::ok);
		// A second of waiting gives a repeated error dialog time to appear before the check.
		Thread.sleep(1000);
		assertFalse(onEDT(() -> showing(ErrorDialog.class)));
		// The window stays open with no object store.
		assertTrue(f.isShowing() && onEDT(() -> context(f).getPDFObjStore(null)) == null);
	}
}
