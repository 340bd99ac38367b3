package com.adobe.acrobat.gui;

import static com.adobe.acrobat.gui.ViewerTestKit.*;
import static org.junit.Assert.*;

import com.adobe.acrobat.util.Util;
import com.adobe.pe.awt.MessageDialog;
import com.adobe.pe.awt.VButton;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Find, find again, text selection and copy, as a user drives them in the viewer. */
public class FindAndSelectTest {
	/** Page texts: "cat and Cat\nthe catalog", "dog\nscatter cat", "bird cat". */
	static String pdf;
	/**
	 * Set afresh by open in every test.
	 */
	ViewerFrame frame;
	PageView pv;
	FindDialog dialog;

	@BeforeClass
	public static void buildPdf() throws Exception {
		String[][] pages = { { "cat and Cat", "the catalog" }, { "dog", "scatter cat" }, { "bird cat" } };
		try (PDDocument doc = new PDDocument()) {
			for (String[] lines : pages) {
				PDPage page = new PDPage();
				doc.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					cs.beginText();
					cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
					cs.newLineAtOffset(72, 700);
					for (String line : lines) {
						cs.showText(line);
						cs.newLineAtOffset(0, -40);
					}
					cs.endText();
				}
			}
			pdf = new File(tempDir("find"), "words.pdf").getPath();
			doc.save(pdf);
		}
	}

	@Test
	public void findSelectsHighlightsAndShowsFirstMatchAfterViewStart() throws Exception {
		// From page 1 the first match is inside "scatter" at offset 5, since whole word is off.
		open("NextPage", "cat");
		Component c = pv.getDisplayComponent();
		int black = pixels(c, Color.black.getRGB());
		go();
		assertEquals("1:5", at());
		Rectangle r = onEDT(() -> selected(1));
		assertTrue(onEDT(() -> new Rectangle(c.getSize()).contains(r)));
		// the highlight turns the white of the match's box black, and its black white
		assertTrue("highlighted", pixels(c, Color.black.getRGB()) - black > r.width * r.height / 4);
	}

	@Test
	public void findAgainEnterAndKeyGoOn() throws Exception {
		open(null, "cat");
		go();
		// Offsets count the line break as one character: "Cat" is at 8 and "catalog" at 16 on page
		// 0.
		assertEquals("0:0", at());
		TextField field = (TextField) child(dialog, TextField.class);
		EventQueue.invokeAndWait(() -> field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, "")));
		assertEquals("0:8", at());
		// Ctrl+G pressed in the viewer window shows Find, which takes the focus and gets the release
		key(frame, KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK);
		Component b = child(dialog, VButton.class);
		EventQueue.invokeAndWait(() -> b.dispatchEvent(new KeyEvent(b, KeyEvent.KEY_RELEASED, 0,
				InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_G, KeyEvent.CHAR_UNDEFINED)));
		assertEquals("0:16", at());
		// Going on past page 0 also moves the view to page 1.
		command(frame, "FindAgain");
		assertEquals("1:5", at());
		assertEquals(1, (int) onEDT(() -> pv.getCurrentPage(null)));
	}

	@Test
	public void backwardsGoesTheOtherWay() throws Exception {
		// Options are in the order match case, whole word, backwards, find all. Backwards from
		// page 1 finds that page's last match first.
		open("NextPage", "cat", false, false, true);
		go();
		assertEquals("1:12", at());
		go();
		assertEquals("1:5", at());
		go();
		assertEquals("0:16", at());
		// from a match at the start of a page it goes on to the page before
		set("dog");
		// set turns every option it is not given off, so this search runs forward.
		go();
		assertEquals("1:0", at());
		set("cat", false, false, true);
		go();
		assertEquals("0:16", at());
	}

	/** Whole words match at the ends of a page's text and not inside words. */
	@Test
	public void matchCaseAndWholeWordNarrowIt() throws Exception {
		open(null, "Cat", true);
		go();
		// With match case only the capitalised word on page 0 matches.
		assertEquals("0:8", at());
		set("cat", false, true);
		// Whole word skips "catalog" and "scatter" and goes from 0:8 to the word "cat" at 1:12.
		go();
		assertEquals("1:12", at());
		go();
		assertEquals("2:5", at());
	}

	@Test
	public void findAllSelectsEveryMatchAndCounts() throws Exception {
		open(null, "cat", false, false, false, true);
		go();
		// Six matches: three on page 0, two on page 1, one on page 2; the selection joins them
		// with line breaks.
		message(Util.getDialogString("Find:NOccurrences", 6), "OK");
		assertEquals("cat\nCat\ncat\ncat\ncat\ncat", onEDT(() -> ((TextSelection) pv.getSelection(null)).getText()));
		assertTrue(onEDT(() -> ((TextSelection) pv.getSelection(null)).includesPage(pv.getPageRef(2, null))));
	}

	@Test
	public void absentWordSaysSo() throws Exception {
		open(null, "zebra");
		go();
		message(Util.getDialogString("Find:NoOccurrences", "zebra"), "OK");
		assertNull(at());
	}

	/** Past the end it asks; No stops there. */
	@Test
	public void wrapAsksAndNoStops() throws Exception {
		open("LastPage", "dog");
		go();
		// On the last page there is no later "dog", so it asks to go on from the start; No leaves
		// nothing selected.
		message(Util.getDialogString("Find:NoOccurrences", "dog") + Util.getDialogString("Find:ContinueForward"), "No");
		assertNull(at());
	}

	@Test
	public void dragSelectsText() throws Exception {
		open(null, "cat");
		assertFalse(enabled(frame, "EditCopy"));
		textTool();
		// Offsets 4 to 22 run from "and" to the last letter of "catalog".
		drag(0, 4, 0, 22);
		assertEquals("and Cat\nthe catalog", onEDT(() -> ((TextSelection) pv.getSelection(null)).getText()));
		assertTrue(enabled(frame, "EditCopy"));
	}

	@Test
	public void selectAllAndCopy() throws Exception {
		open("NextPage", "cat");
		assertFalse(enabled(frame, "SelectAll"));
		textTool();
		command(frame, "SelectAll");
		command(frame, "EditCopy");
		// Select all takes only the current page, page 1.
		assertEquals("dog\nscatter cat", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	/** Find starts one past the selection's start; past the end Yes goes on, and it stops just before it. */
	@Test
	public void startsFromSelectionAndEndsBeforeIt() throws Exception {
		open(null, "cat");
		textTool();
		drag(0, 4, 0, 22);
		go();
		// The drag starts at offset 4, so the search begins past it and finds 0:8.
		assertEquals("0:8", at());
		for (String next : new String[] { "0:16", "1:5", "1:12", "2:5" }) {
			go();
			assertEquals(next, at());
		}
		go();
		message(Util.getDialogString("Find:NoMoreOccurrences", "cat") + Util.getDialogString("Find:ContinueForward"), "Yes");
		// Yes goes on from the start; the search then ends at offset 4 where it began, so 0:8 is
		// not found a second time.
		assertEquals("0:0", at());
		go();
		message(Util.getDialogString("Find:NoMoreOccurrences", "cat"), "OK");
	}

	/** Dragging across pages takes the pages between wholly; Find starts at its far end. */
	@Test
	public void selectionSpanningPages() throws Exception {
		open("TwoColumn", "cat");
		textTool();
		// Offset 3 of page 2 is the end of "bird".
		drag(0, 4, 2, 3);
		assertEquals("and Cat\nthe catalog\ndog\nscatter cat\nbird",
				onEDT(() -> ((TextSelection) pv.getSelection(null)).getText()));
		go();
		assertEquals("2:5", at());
		drag(0, 4, 2, 3);
		set("cat", false, false, true);
		// Backwards, the search starts from the selection's start on page 0 and finds 0:0.
		go();
		assertEquals("0:0", at());
	}

	/** A failed test leaves no message open for the next. */
	@After
	public void closeMessages() throws Exception {
		EventQueue.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof MessageDialog)
					w.dispose();
		});
	}

	/** The dialog moves off the match it covers, here on the right-hand page of the one row shown. */
	@Test
	public void dialogMovesOffTheMatch() throws Exception {
		open("TwoColumn", "cat");
		// The fixed size and actual size show a single row of two pages.
		EventQueue.invokeAndWait(() -> frame.setSize(800, 600));
		command(frame, "ActualSize");
		go();
		Point p = onEDT(() -> pv.getDisplayComponent().getLocationOnScreen());
		Rectangle r = onEDT(() -> selected(0));
		// Puts the dialog just above and left of the first match, over the line that holds the
		// next one.
		EventQueue.invokeAndWait(() -> dialog.setLocation(p.x + r.x - 10, p.y + r.y - 20));
		go();
		assertEquals("0:8", at());
		r.setBounds(onEDT(() -> selected(0)));
		// The selection box is in view coordinates; shifting it to screen coordinates lets it be
		// compared with the dialog's bounds.
		r.translate(p.x, p.y);
		assertFalse(onEDT(() -> dialog.getBounds().intersects(r)));
	}

	/** Starts the viewer on the PDF, runs a command, and opens Find with the text and options. */
	private void open(String command, String text, boolean... options) throws Exception {
		frame = start(pdf);
		pv = context(frame).getPageView();
		if (command != null)
			command(frame, command);
		command(frame, "Find");
		dialog = onEDT(() -> FindDialog.getFindDialog(context(frame)));
		set(text, options);
	}

	/** Types the text and sets match case, whole word, backwards and find all in the dialog. */
	private void set(String text, boolean... options) throws Exception {
		String[] keys = { "Find:MatchCase", "Find:WholeWord", "Find:BackSearch", "Find:FindAll" };
		EventQueue.invokeAndWait(() -> {
			for (int i = 0; i < keys.length; i++) {
				// Options not given count as off, so each call sets every checkbox.
				boolean on = i < options.length && options[i];
				for (Checkbox c : all(dialog, Checkbox.class))
					if (c.getLabel().equals(Util.getDialogString(keys[i]))) {
						c.setState(on);
						// setState alone sends no item event; dispatching one makes the dialog see
						// the change.
						c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
					}
			}
			((TextField) child(dialog, TextField.class)).setText(text);
		});
	}

	/** Presses the dialog's Find button. */
	private void go() throws Exception {
		EventQueue.invokeAndWait(dialog::findNext);
	}

	private void textTool() throws Exception {
		VButton b = (VButton) button(frame, Util.getDialogString("Tool:TextSelection"));
		EventQueue.invokeAndWait(b::perform);
	}

	/** Where the selection starts, "page:offset" on its first page, or null. */
	private String at() throws Exception {
		return onEDT(() -> {
			Selection s = pv.getSelection(null);
			// Only a text selection gives an offset; the first page with a start of 0 or more is
			// reported.
			for (int n = 0; s instanceof TextSelection && n < pv.getNumPages(null); n++) {
				int k = ((TextSelection) s).getSelectionStart(pv.getPageRef(n, null));
				if (k >= 0)
					return n + ":" + k;
			}
			return null;
		});
	}

	/** A page-space box of page n in the display component's coordinates. */
	private Rectangle box(int n, com.adobe.acrobat.sidecar.FloatRect b) throws Exception {
		// Page space goes through the page's galley transform, then the aperture origin is taken
		// off.
		Rectangle r = b.transformRect(pv.getGalleyTransform(n, null)).toEnclosingRect();
		Rectangle aperture = pv.getAperture(null);
		r.translate(-aperture.x, -aperture.y);
		return r;
	}

	/** The selection's box on page n in the display component's coordinates. */
	private Rectangle selected(int n) throws Exception {
		return box(n, ((TextSelection) pv.getSelection(null)).getBBoxForPage(pv.getPageRef(n, null), null));
	}

	/** Drags in the view from before character k0 of page p0 to after character k1 of page p1. */
	private void drag(int p0, int k0, int p1, int k1) throws Exception {
		Component c = pv.getDisplayComponent();
		Point a = onEDT(() -> edge(p0, k0, false)), b = onEDT(() -> edge(p1, k1, true));
		int down = InputEvent.BUTTON1_DOWN_MASK;
		EventQueue.invokeAndWait(() -> {
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_ENTERED, 0, 0, a.x, a.y, 0, false));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, down, a.x, a.y, 1, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, down, b.x, b.y, 0, false));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, b.x, b.y, 1, false, MouseEvent.BUTTON1));
		});
	}

	private Point edge(int n, int k, boolean right) throws Exception {
		Rectangle r = box(n, TextSelectionTool.getWordy(pv.getPageRef(n, null), null).getCharBox(k));
		// One pixel inside the character's left or right edge, at half its height, so the point
		// falls on that character.
		return new Point(right ? r.x + r.width - 1 : r.x + 1, r.y + r.height / 2);
	}
}
