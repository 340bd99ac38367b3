/*
 * Each test builds a small PDF with PDFBox, saves it to a temporary directory, opens it in a
 * viewer frame and drives the galley with mouse events dispatched on the event thread. Builders
 * cover documents, links, remote actions and destination arrays; probes find an annotation view
 * among the page's ornaments, turn its bounds into galley coordinates and read the status string.
 * Tests then check status text, cursor, current page, scale, scroll position and the windows a
 * click opens.
 */
package com.adobe.acrobat.gui;

import static org.junit.Assert.*;

import static com.adobe.acrobat.gui.ViewerTestKit.*;

import com.adobe.acrobat.pdfobjstore.PDFDirectObj;
import com.adobe.acrobat.sidecar.FloatPoint;
import com.adobe.pe.notify.Transaction;

import java.awt.*;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;
import java.util.List;

import org.apache.pdfbox.cos.*;
import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.*;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.action.*;
import org.apache.pdfbox.pdmodel.interactive.annotation.*;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.*;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.*;
import org.junit.Test;

/** Annotations, actions and bookmarks, through the views the page ornament factory makes. */
public class AnnotationsTest {
	static PDDocument pages(int n) {
		PDDocument doc = new PDDocument();
		for (int i = 0; i < n; i++)
			doc.addPage(new PDPage());
		return doc;
	}

	/**
	 * Closes the document after writing, so it must not be used afterwards.
	 */
	static File save(PDDocument doc, File dir, String name) throws Exception {
		File f = new File(dir, name);
		doc.save(f);
		doc.close();
		return f;
	}

	/**
	 * Every link covers x 100 to 200 and y 600 to 620 of the zero-based page; with a null action
	 * the caller sets a destination instead.
	 */
	static PDAnnotationLink link(PDDocument doc, int page, PDAction a) throws Exception {
		PDAnnotationLink l = new PDAnnotationLink();
		l.setRectangle(new PDRectangle(100, 600, 100, 20));
		l.setAction(a);
		doc.getPage(page).getAnnotations().add(l);
		return l;
	}

	/**
	 * Only with newWindow set does the action ask for a new window; otherwise the open mode stays
	 * unset.
	 */
	static PDActionRemoteGoTo goToR(String file, boolean newWindow) {
		PDActionRemoteGoTo a = new PDActionRemoteGoTo();
		a.setFile(new PDSimpleFileSpecification(new COSString(file)));
		if (newWindow)
			a.setOpenInNewWindow(OpenMode.NEW_WINDOW);
		return a;
	}

	/**
	 * Strings become names, Integers become integers, anything else must already be a COSBase;
	 * dest(1, "Fit") gives [1 /Fit], naming the page by number rather than by reference.
	 */
	static COSArray dest(Object... items) {
		COSArray d = new COSArray();
		for (Object o : items)
			d.add(o instanceof String ? COSName.getPDFName((String) o)
				: o instanceof Integer ? COSInteger.get((Integer) o) : (COSBase) o);
		return d;
	}

	static PDPageFitDestination fit(PDDocument doc, int page) {
		PDPageFitDestination d = new PDPageFitDestination();
		d.setPage(doc.getPage(page));
		return d;
	}

	static PDActionGoTo goTo(PDDocument doc, int page) {
		PDActionGoTo a = new PDActionGoTo();
		a.setDestination(fit(doc, page));
		return a;
	}

	// Helpers that read values run on the event thread (inside onEDT or waitFor).

	/** The annotation view of that type the page ornament factory made for the page. */
	static AnnotView view(ViewerFrame frame, Class<?> type, int page) throws Exception {
		// A page without an ornament list yields null rather than failing; the first ornament of
		// the type wins.
		OrnamentList list = context(frame).getPageView().getOrnamentList(page, null);
		for (Object o : list == null ? new ArrayList<>() : Collections.list(list.getOrnaments()))
			if (type.isInstance(o))
				return (AnnotView) o;
		return null;
	}

	/** The centre of the view, in the galley component's coordinates. */
	static Point centre(ViewerFrame frame, Class<?> type, int page) throws Exception {
		// Bounds are in galley space, so the scroll position is subtracted: bounds x 100, width
		// 100 and scroll x 40 give centre x 110.
		waitFor(() -> view(frame, type, page) != null);
		return onEDT(() -> {
			Rectangle r = view(frame, type, page).getVBounds().rectangleValue(null);
			Point s = context(frame).getPageView().getScrollPosition(null);
			return new Point(r.x + r.width / 2 - s.x, r.y + r.height / 2 - s.y);
		});
	}

	static Component galley(ViewerFrame frame) {
		return ((GalleyScroller) child(frame, GalleyScroller.class)).getGalleyView();
	}

	/**
	 * Moves carry no button mask; every other id carries button 1 down and click count 1, as a
	 * left-button press, drag or release.
	 */
	static void mouse(Component c, int id, Point p) throws Exception {
		EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
				id == MouseEvent.MOUSE_MOVED ? 0 : MouseEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1)));
	}

	static void hover(ViewerFrame frame, Point p) throws Exception {
		mouse(galley(frame), MouseEvent.MOUSE_ENTERED, p);
		mouse(galley(frame), MouseEvent.MOUSE_MOVED, p);
	}

	static void click(ViewerFrame frame, Point p) throws Exception {
		mouse(galley(frame), MouseEvent.MOUSE_PRESSED, p);
		mouse(galley(frame), MouseEvent.MOUSE_RELEASED, p);
	}

	/**
	 * A null requester reads the status without recording the test as a dependent.
	 */
	static String status(ViewerFrame frame) throws Exception {
		return context(frame).getStatusVString().stringValue(null);
	}

	@Test
	public void linkShowsHandAndStatusAndGoesToItsViewOnlyWhenReleasedInside() throws Exception {
		PDDocument doc = pages(3);
		PDPageXYZDestination xyz = new PDPageXYZDestination();
		xyz.setPage(doc.getPage(2));
		xyz.setLeft(100);
		xyz.setTop(500);
		xyz.setZoom(2);
		// The link has no action, only an XYZ destination on the third page: left 100, top 500,
		// zoom 2.
		link(doc, 0, null).setDestination(xyz);
		ViewerFrame frame = start(save(doc, tempDir("link"), "link.pdf").getPath());
		Point p = centre(frame, LinkAnnotView.class, 0);
		hover(frame, p);
		waitFor(() -> "Go to page 3".equals(status(frame)));
		waitFor(() -> galley(frame).getCursor().getType() == Cursor.HAND_CURSOR);

		// Press inside, then drag and release outside at 5,5: the link must not fire, and its
		// highlight must be off afterwards.
		mouse(galley(frame), MouseEvent.MOUSE_PRESSED, p);
		mouse(galley(frame), MouseEvent.MOUSE_DRAGGED, new Point(5, 5));
		mouse(galley(frame), MouseEvent.MOUSE_RELEASED, new Point(5, 5));
		assertEquals(0, (int) onEDT(() -> page(frame)));
		assertFalse(onEDT(() -> ((LinkAnnotView) view(frame, LinkAnnotView.class, 0)).vHilite.booleanValue(null)));

		click(frame, p);
		waitFor(() -> page(frame) == 2);
		PageView pv = context(frame).getPageView();
		assertEquals(2f, onEDT(() -> pv.getScale(null)), 0.01);
		// The destination's left and top, mapped through page 2's galley transform, must become
		// the scroll position.
		Point corner = onEDT(() -> {
			FloatPoint q = new FloatPoint(100, 500);
			pv.getGalleyTransform(2, null).transformPoint(q, q);
			return new Point(Math.round(q.x), Math.round(q.y));
		});
		assertEquals(corner, onEDT(() -> pv.getScrollPosition(null)));
	}

	@Test
	public void goToRAndUriLinksOpenTheirDocuments() throws Exception {
		File dir = tempDir("remote");
		PDDocument third = pages(3);
		PDActionURI web = new PDActionURI();
		web.setURI("http://127.0.0.1:9/page.html");
		link(third, 0, web);
		save(third, dir, "third.pdf");
		File browser = new File(dir, "browser"), browsed = new File(dir, "browsed");
		// The script writes its first argument to the file browsed, so the test sees which URI the
		// viewer handed over.
		Files.writeString(browser.toPath(), "#!/bin/sh\necho \"$1\" > " + browsed + "\n");
		browser.setExecutable(true);
		PDDocument other = pages(2);
		PDActionURI uri = new PDActionURI();
		uri.setURI(new File(dir, "third.pdf").toURI().toString());
		link(other, 1, uri);
		save(other, dir, "other.pdf");
		PDDocument doc = pages(1);
		// The remote action opens other.pdf at page index 1 with Fit, in the same frame, since the
		// waits keep reading frame.
		PDActionRemoteGoTo r = goToR("other.pdf", false);
		r.setD(dest(1, "Fit"));
		link(doc, 0, r);
		ViewerFrame frame = start(save(doc, dir, "main.pdf").getPath());
		Point p = centre(frame, LinkAnnotView.class, 0);
		hover(frame, p);
		waitFor(() -> "Open other.pdf".equals(status(frame)));
		click(frame, p);
		waitFor(() -> numPages(frame) == 2 && page(frame) == 1);
		p = centre(frame, LinkAnnotView.class, 1);
		hover(frame, p);
		// A URI link shows the URI itself as status; this file URI to a PDF opens third.pdf, three
		// pages, in the same frame.
		waitFor(() -> uri.getURI().equals(status(frame)));
		click(frame, p);
		waitFor(() -> numPages(frame) == 3);
		ReaderPrefs.fBrowser = browser.getPath();
		click(frame, centre(frame, LinkAnnotView.class, 0));
		// echo adds a newline, so the file must hold the web URI followed by one.
		waitFor(() -> browsed.isFile() && Files.readString(browsed.toPath()).equals(web.getURI() + "\n"));
	}

	@Test
	public void noteShowsItsIconAndOpensAWindowThatMovesResizesAndCloses() throws Exception {
		PDDocument doc = pages(1);
		PDAnnotationText note = new PDAnnotationText();
		note.setRectangle(new PDRectangle(300, 600, 20, 24));
		note.setColor(new PDColor(new float[] {0, 0, 1}, PDDeviceRGB.INSTANCE));
		note.setTitlePopup("Alice");
		note.setContents("One\nTwo");
		doc.getPage(0).getAnnotations().add(note);
		ViewerFrame frame = start(save(doc, tempDir("note"), "note.pdf").getPath());
		Point p = centre(frame, NotesAnnotView.class, 0);
		// the page rendered with the note's icon, which leaves the note without an appearance
		assertTrue(pixels(galley(frame), Color.blue.getRGB()) > 100);
		assertFalse(onEDT(() -> view(frame, NotesAnnotView.class, 0).annotRef.dictValue(null).hasKey("AP")));
		hover(frame, p);
		waitFor(() -> "Alice".equals(status(frame)));

		// The windows open before the click, so the note window the click makes can be picked out.
		List<Window> before = Arrays.asList(Window.getWindows());
		click(frame, p);
		NotesFrame nf = (NotesFrame) find(NotesFrame.class, before);
		NotesFrame.Title title = (NotesFrame.Title) child(nf, NotesFrame.Title.class);
		Field text = NotesFrame.Title.class.getDeclaredField("title");
		text.setAccessible(true);
		assertEquals("Alice", text.get(title));
		assertArrayEquals(new String[] {"One", "Two"},
			((NotesFrame.NotesText) child(nf, NotesFrame.NotesText.class)).getText().split("\r?\n"));
		Point at = galley(frame).getLocationOnScreen();
		Point ps = onEDT(() -> context(frame).getPageView().getScrollPosition(null));
		Rectangle r = onEDT(() -> view(frame, NotesAnnotView.class, 0).getVBounds().rectangleValue(null));
		// The note window opens at the note's top-left on screen, galley origin plus bounds minus
		// scroll, within 1.5 pixels.
		assertTrue(new Point(at.x + r.x - ps.x, at.y + r.y - ps.y).distance(nf.getLocation()) <= 1.5);

		Point start = nf.getLocation();
		// The move to 50,5 then a drag to 80,25 gives a delta of 30,20, which moves the window by
		// exactly that.
		mouse(title, MouseEvent.MOUSE_MOVED, new Point(50, 5));
		mouse(title, MouseEvent.MOUSE_DRAGGED, new Point(80, 25));
		assertEquals(new Point(start.x + 30, start.y + 20), nf.getLocation());
		Component grip = child(nf, NotesFrame.Resizer.class);
		waitFor(() -> title.controlBounds.width > 0);
		// The drag point is given relative to the grip, so the grip's own position is subtracted
		// to reach 250,180 in window coordinates.
		mouse(grip, MouseEvent.MOUSE_DRAGGED, new Point(250 - grip.getX(), 180 - grip.getY()));
		assertEquals(new Dimension(250, 180), nf.getSize());
		// A click on the title hides the window; clicking the note again shows the same window.
		mouse(title, MouseEvent.MOUSE_CLICKED, new Point(5, 5));
		waitFor(() -> !nf.isVisible());
		click(frame, p);
		waitFor(() -> nf.isVisible());
	}

	@Test
	public void attachmentStatusNamesItAndAClickOpensItInANewWindowAfterItsPassword() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PDDocument inner = pages(2);
		inner.getDocumentCatalog().setPageMode(PageMode.USE_OUTLINES);
		// The inner document needs the user password "user", which the prompt below is answered
		// with.
		inner.protect(new StandardProtectionPolicy("owner", "user", new AccessPermission()));
		inner.save(bytes);
		inner.close();
		PDDocument doc = pages(1);
		PDEmbeddedFile ef = new PDEmbeddedFile(doc, new ByteArrayInputStream(bytes.toByteArray()));
		ef.setSubtype("application/pdf");
		PDComplexFileSpecification fs = new PDComplexFileSpecification();
		fs.setFile("inner.pdf");
		fs.setEmbeddedFile(ef);
		PDAnnotationFileAttachment fa = new PDAnnotationFileAttachment();
		fa.setRectangle(new PDRectangle(100, 600, 20, 30));
		fa.setFile(fs);
		doc.getPage(0).getAnnotations().add(fa);
		ViewerFrame frame = start(save(doc, tempDir("attach"), "outer.pdf").getPath());
		Point p = centre(frame, FileAnnotView.class, 0);
		hover(frame, p);
		waitFor(() -> "Open file: inner.pdf".equals(status(frame)));
		List<Window> before = Arrays.asList(Window.getWindows());
		new Thread(() -> { // the click waits for the password
			try {
				click(frame, p);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		DocumentTest.answer(null, "user");
		// The attachment opens in a new viewer frame with its two pages, not in the current one.
		ViewerFrame opened = (ViewerFrame) find(ViewerFrame.class, before);
		waitFor(() -> numPages(opened) == 2);
	}

	@Test
	public void openActionPageModeAndBookmarks() throws Exception {
		PDDocument doc = pages(4);
		// The open action lands on page index 2, and the outlines page mode shows the bookmark
		// pane.
		doc.getDocumentCatalog().setOpenAction(goTo(doc, 2));
		doc.getDocumentCatalog().setPageMode(PageMode.USE_OUTLINES);
		PDDocumentOutline outline = new PDDocumentOutline();
		doc.getDocumentCatalog().setDocumentOutline(outline);
		PDOutlineItem one = new PDOutlineItem(), four = new PDOutlineItem();
		one.setTitle("One");
		one.setDestination(doc.getPage(0));
		four.setTitle("Four");
		four.setAction(goTo(doc, 3));
		outline.addLast(one);
		// Four is nested under One, so the list shows it indented by four spaces.
		one.addLast(four);
		ViewerFrame frame = start(save(doc, tempDir("open"), "open.pdf").getPath());
		waitFor(() -> page(frame) == 2);
		BookmarkPane pane = (BookmarkPane) child(frame, BookmarkPane.class);
		java.awt.List list = (java.awt.List) child(pane, java.awt.List.class);
		waitFor(() -> pane.isShowing() && list.getItemCount() == 2);
		assertEquals("    Four", list.getItem(1));
		// Item 1 is Four, an action to page index 3, and item 0 is One, a destination to index 0;
		// the expected page 3 * i gives 3, then 0.
		for (int i : new int[] {1, 0}) {
			EventQueue.invokeAndWait(() -> {
				list.select(i);
				list.dispatchEvent(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, i, ItemEvent.SELECTED));
			});
			waitFor(() -> page(frame) == 3 * i);
		}
	}

	@Test
	public void pageOpenAndCloseActionsRunOncePerPageChange() throws Exception {
		File dir = tempDir("pageactions");
		save(pages(1), dir, "opened.pdf");
		save(pages(2), dir, "closed.pdf");
		PDDocument doc = pages(3);
		// Page index 1 opens opened.pdf on entry and closed.pdf on exit, each in a new window.
		PDPageAdditionalActions aa = doc.getPage(1).getActions();
		aa.setO(goToR("opened.pdf", true));
		aa.setC(goToR("closed.pdf", true));
		ViewerFrame frame = start(save(doc, dir, "actions.pdf").getPath());
		List<Window> before = Arrays.asList(Window.getWindows());
		// NextPage enters page 1, FitWidth changes only the view, and NextPage leaves it; each
		// action must run once, giving one window of 1 page and one of 2.
		command(frame, "NextPage");
		command(frame, "FitWidth");
		command(frame, "NextPage");
		waitFor(() -> page(frame) == 2);
		Thread.sleep(500);
		List<Integer> opened = new ArrayList<>();
		for (Window w : onEDT(() -> Window.getWindows()))
			if (w instanceof ViewerFrame && w.isShowing() && !before.contains(w))
				opened.add(onEDT(() -> numPages((ViewerFrame) w)));
		assertEquals(Arrays.asList(1, 2), opened);
	}

	@Test
	public void destinationKindsAndNamedDestinations() throws Exception {
		PDDocument doc = pages(4);
		COSDictionary dests = new COSDictionary();
		// The old Dests dictionary maps Chap to Fit on page index 3; the name tree below maps Part
		// to FitWidth on page index 2.
		dests.setItem("Chap", fit(doc, 3));
		PDDestinationNameTreeNode tree = new PDDestinationNameTreeNode();
		PDPageFitWidthDestination part = new PDPageFitWidthDestination();
		part.setPage(doc.getPage(2));
		tree.setNames(Collections.singletonMap("Part", part));
		PDDocumentNameDictionary names = new PDDocumentNameDictionary(doc.getDocumentCatalog());
		names.setDests(tree);
		doc.getDocumentCatalog().setNames(names);
		doc.getDocumentCatalog().getCOSObject().setItem(COSName.DESTS, dests); // after names, which drop it
		ViewerFrame frame = start(save(doc, tempDir("dests"), "dests.pdf").getPath());
		AcroViewContext context = context(frame);
		PageView pv = context.getPageView();
		// Destinations use the viewer's own dictionary for page index 1, so they point at it by
		// reference.
		COSDictionary p2 = onEDT(() -> context.getPDFObjStore(null).getPDDocument(null).getPage(1).getCOSObject());
		// Each case holds a destination, the expected zero-based page and the expected scale type;
		// a name resolves through Dests, a string through the name tree, and the last XYZ gives
		// page number 2 with zoom 3.
		Object[][] cases = {
			{dest(p2, "Fit"), 1, PageView.FitPage_K}, {dest(p2, "FitH", 300), 1, PageView.FitWidth_K},
			{dest(p2, "FitV", 10), 1, PageView.FitHeight_K}, {dest(p2, "FitB"), 1, PageView.FitVisible_K},
			{dest(p2, "FitR", 0, 0, 100, 100), 1, PageView.FixedZoom_K}, {COSName.getPDFName("Chap"), 3, PageView.FitPage_K},
			{new COSString("Part"), 2, PageView.FitWidth_K}, {dest(2, "XYZ", 0, 700, 3), 2, PageView.FixedZoom_K}};
		for (Object[] c : cases) {
			onEDT(() -> {
				// Each case starts from page 0 in its own transaction, so every destination must
				// move the view itself.
				Transaction t = new Transaction();
				pv.goToPage(t, 0);
				GoToActionHandler.goToDest(t, new PDFDirectObj(null, c[0]), context);
				t.finish();
				return null;
			});
			assertEquals(c[1], onEDT(() -> page(frame)));
			assertEquals(c[2], onEDT(() -> pv.getScaleType(null)));
		}
		assertEquals(3f, onEDT(() -> pv.getScale(null)), 0.01);
	}

	@Test
	public void actionChainFollowsNextOnceEach() throws Exception {
		PDDocument doc = pages(4);
		PDActionGoTo go = goTo(doc, 1);
		PDActionNamed next = new PDActionNamed();
		next.setN("NextPage");
		go.setNext(Arrays.asList(next));
		// A cycle: go leads to next, and next to go and itself; following each action once means
		// page 1, then NextPage to page 2, and no further.
		next.setNext(Arrays.asList(go, next));
		link(doc, 0, go);
		ViewerFrame frame = start(save(doc, tempDir("chain"), "chain.pdf").getPath());
		click(frame, centre(frame, LinkAnnotView.class, 0));
		waitFor(() -> page(frame) == 2);
		// The pause gives a looping chain time to move further before the page is checked again.
		Thread.sleep(300);
		assertEquals(2, (int) onEDT(() -> page(frame)));
	}
}
