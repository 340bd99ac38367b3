package com.adobe.acrobat.debug;

import static org.junit.Assert.*;

import com.adobe.acrobat.Viewer;
import com.adobe.acrobat.gui.ViewerFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.junit.Test;

public class ContentInspectorTest {
	@Test
	public void commandOpensInspectorOnCurrentPageAndARowShowsItsElement() throws Exception {
		File dir = File.createTempFile("inspector", "");
		dir.delete();
		dir.mkdir();
		System.setProperty("viewer.prefs", new File(dir, "prefs").getPath());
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
		cs.close();
		File pdf = new File(dir, "doc.pdf");
		doc.save(pdf);
		doc.close();

		Viewer.main(new String[] {pdf.getPath()});
		final ViewerFrame viewer = (ViewerFrame) find(ViewerFrame.class);
		onEDT(() -> viewer.dispatchKeyEvent(new KeyEvent(viewer, KeyEvent.KEY_PRESSED, 0,
				InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_I, 'I')));
		final PDFContentInspector inspector = (PDFContentInspector) find(PDFContentInspector.class);
		final ContentSelectorGrid grid = (ContentSelectorGrid) child(inspector, ContentSelectorGrid.class);
		final ContentView view = (ContentView) child(inspector, ContentView.class);
		final GStateView gState = (GStateView) child(inspector, GStateView.class);
		final PDFStreamInspector bytes = (PDFStreamInspector) child(inspector, PDFStreamInspector.class);
		waitFor(() -> gState.getText().equals("2 elements, none selected"));
		assertEquals(0, redPixels(view));

		// rows are 12 pixels high; a press below the last row selects nothing
		assertEquals(0, (int) onEDT(() -> grid.getCellAtY(11)));
		assertEquals(1, (int) onEDT(() -> grid.getCellAtY(12)));
		assertEquals(-1, (int) onEDT(() -> grid.getCellAtY(24)));
		press(grid, 17);
		waitFor(() -> gState.getText().contains("fill colour DeviceRGB [0.0, 0.0, 1.0]"));
		assertEquals("300 400 50 60 re f", bytes.getText().trim().replaceAll("\\s+", " "));
		assertTrue(redPixels(view) > 0);
		press(grid, 5);
		waitFor(() -> gState.getText().contains("line width 3.0"));
		assertEquals("100 100 m 200 100 l S", bytes.getText().trim().replaceAll("\\s+", " "));
		press(grid, 40);
		assertEquals(0, (int) onEDT(() -> grid.vSelectionIndex.intValue(null)));

		EventQueue.invokeAndWait(() -> inspector.dispatchEvent(new WindowEvent(inspector, WindowEvent.WINDOW_CLOSING)));
		assertFalse(onEDT(() -> inspector.isDisplayable()));
		assertTrue(onEDT(() -> viewer.isDisplayable()));
	}

	private static void press(ContentSelectorGrid grid, int y) throws Exception {
		EventQueue.invokeAndWait(() -> grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_PRESSED, 0, 0, 5, y, 1, false)));
	}

	private static int redPixels(ContentView view) throws Exception {
		return onEDT(() -> {
			BufferedImage img = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
			view.paint(img.getGraphics());
			int n = 0;
			for (int x = 0; x < img.getWidth(); x++)
				for (int y = 0; y < img.getHeight(); y++)
					if ((img.getRGB(x, y) & 0xffffff) == 0xff0000)
						n++;
			return n;
		});
	}

	private static Frame find(Class<?> type) throws Exception {
		for (int i = 0; i < 100; i++) {
			Frame f = onEDT(() -> {
				for (Frame frame : Frame.getFrames())
					if (type.isInstance(frame) && frame.isDisplayable())
						return frame;
				return null;
			});
			if (f != null)
				return f;
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static Component child(Container c, Class<?> type) {
		for (Component k : c.getComponents()) {
			Component found = type.isInstance(k) ? k : k instanceof Container ? child((Container) k, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !onEDT(condition); i++)
			Thread.sleep(50);
		assertTrue(onEDT(condition));
	}

	private static <T> T onEDT(Callable<T> call) throws Exception {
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
