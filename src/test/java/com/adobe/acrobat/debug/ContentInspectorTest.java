package com.adobe.acrobat.debug;

import static org.junit.Assert.*;

import static com.adobe.acrobat.gui.ViewerTestKit.*;

import com.adobe.acrobat.gui.ViewerFrame;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.junit.Test;

public class ContentInspectorTest {
	@Test
	public void commandOpensInspectorOnCurrentPageAndARowShowsItsElement() throws Exception {
		File dir = tempDir("inspector");
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage();
		doc.addPage(page);
		PDPageContentStream cs = new PDPageContentStream(doc, page);
		cs.setLineWidth(3);
		cs.moveTo(100, 100);
		cs.lineTo(200, 100);
		cs.stroke();
		cs.setNonStrokingColor(0f, 0f, 1f);
		cs.addRect(300, 400, 50, 60);
		cs.fill();
		// The save and restore pair keeps the clip from reaching anything drawn later; inside it
		// the green fill covers only the square from 100,100 to 150,150.
		cs.saveGraphicsState();
		cs.addRect(100, 100, 50, 50);
		cs.clip();
		cs.setNonStrokingColor(0f, 1f, 0f);
		cs.addRect(0, 0, 612, 792);
		cs.fill();
		cs.restoreGraphicsState();
		cs.close();
		File pdf = new File(dir, "doc.pdf");
		doc.save(pdf);
		doc.close();

		final ViewerFrame viewer = start(pdf.getPath());
		key(viewer, KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		final PDFContentInspector inspector = (PDFContentInspector) find(PDFContentInspector.class);
		final ContentSelectorGrid grid = (ContentSelectorGrid) child(inspector, ContentSelectorGrid.class);
		final ContentView view = (ContentView) child(inspector, ContentView.class);
		final GStateView gState = (GStateView) child(inspector, GStateView.class);
		final PDFStreamInspector bytes = (PDFStreamInspector) child(inspector, PDFStreamInspector.class);
		waitFor(() -> gState.getText().equals("4 elements, none selected"));
		// the page-size fill is drawn clipped to the square
		waitFor(() -> pixels(view, Color.green.getRGB()) > 0);
		// Green covers less than a fiftieth of the white area, so the fill was clipped rather than
		// covering the page; red appears only once a row is selected.
		assertTrue(pixels(view, Color.green.getRGB()) * 50 < pixels(view, Color.white.getRGB()));
		assertEquals(0, pixels(view, Color.red.getRGB()));

		// rows are 12 pixels high; a press below the last row selects nothing
		assertEquals(0, (int) onEDT(() -> grid.getCellAtY(11)));
		assertEquals(1, (int) onEDT(() -> grid.getCellAtY(12)));
		// Four rows of 12 pixels span y 0 to 47, so y 48 maps to -1.
		assertEquals(-1, (int) onEDT(() -> grid.getCellAtY(48)));
		// y 17 falls in row 1 (12 to 23), the blue rectangle: its fill colour and its own bytes
		// are then shown, and red marks it in the view.
		press(grid, 17);
		waitFor(() -> gState.getText().contains("fill colour DeviceRGB [0.0, 0.0, 1.0]"));
		assertEquals("300 400 50 60 re f", bytes.getText().trim().replaceAll("\\s+", " "));
		assertTrue(pixels(view, Color.red.getRGB()) > 0);
		// y 41 falls in row 3 (36 to 47), the clipped fill; the clip's corners come from the 50 by
		// 50 rectangle at 100,100.
		press(grid, 41);
		waitFor(() -> gState.getText().contains("clip 100.0 100.0 150.0 150.0"));
		// y 5 falls in row 0, the stroked line, whose width 3 and bytes are checked.
		press(grid, 5);
		waitFor(() -> gState.getText().contains("line width 3.0"));
		assertEquals("100 100 m 200 100 l S", bytes.getText().trim().replaceAll("\\s+", " "));
		// A press below the rows leaves the earlier selection, row 0, in place.
		press(grid, 50);
		assertEquals(0, (int) onEDT(() -> grid.vSelectionIndex.intValue(null)));

		// The closing event is sent on the event thread; it must dispose of the inspector alone.
		EventQueue.invokeAndWait(() -> inspector.dispatchEvent(new WindowEvent(inspector, WindowEvent.WINDOW_CLOSING)));
		assertFalse(onEDT(() -> inspector.isDisplayable()));
		assertTrue(onEDT(() -> viewer.isDisplayable()));
	}

	/**
	 * A press with no modifiers and click count 1 at x 5, sent through invokeAndWait so the grid
	 * has handled it before this returns.
	 */
	private static void press(ContentSelectorGrid grid, int y) throws Exception {
		EventQueue.invokeAndWait(() -> grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_PRESSED, 0, 0, 5, y, 1, false)));
	}
}
