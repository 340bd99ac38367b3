/*
 * Runs the print flow against a print server started in-process on a free port, configured with
 * one ordinary printer and one fax printer; each received job is read back from a jobs folder as
 * job-n.properties plus job-n.pdf. Setup writes a preferences file naming that server, builds a
 * 3-page PDF and starts one viewer that every test shares. Tests open Print, drive the printer
 * dialog and the fax number dialog, then load the job by a number predicted from the count of job
 * files already present. Where a test redirects the static ReaderPrefs server settings, it
 * restores them in a finally block.
 */
package com.adobe.acrobat.gui;

import static org.junit.Assert.*;

import static com.adobe.acrobat.gui.ViewerTestKit.*;

import com.adobe.acrobat.util.Util;
import com.adobe.pe.awt.MessageDialog;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.EventQueue;
import java.awt.TextField;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.BeforeClass;
import org.junit.Test;

/** Print through IronCityPrint against the print server stand-in, as a user does. */
public class PrintJobTest {
	/**
	 * jobs is where the server writes requests; pdf is the document that every job sends.
	 */
	static File dir, jobs, pdf;
	/**
	 * One viewer serves every test, so the window and the static preferences carry over from test
	 * to test.
	 */
	static ViewerFrame viewer;

	@BeforeClass
	public static void startServerAndViewer() throws Exception {
		dir = tempDir("print");
		jobs = new File(dir, "jobs");
		// The port comes from opening and closing a socket on port 0.
		int port = freePort();
		// Arguments: the port, the jobs folder, then printer entries; "Fax:fax=on" marks a fax
		// printer, the same syntax the list-parsing test uses.
		printserver.PrintServer.main(new String[] {"" + port, jobs.getPath(), "Lab 1", "Fax:fax=on"});
		// Colons are escaped with a backslash, as the Properties file format requires.
		Files.writeString(new File(dir, "prefs").toPath(), "PrintServerPath=http\\://127.0.0.1\\:" + port + "\n");
		pdf = save(new PDDocument(), 3, "doc.pdf");
		viewer = start(pdf.getPath());
	}

	@Test
	public void printSendsTheDocumentToTheDefaultPrinterShrunkToFit() throws Exception {
		// An empty last printer lets the dialog select the list's default.
		ReaderPrefs.fLastPrinter = "";
		// Jobs are numbered consecutively, so the next job is the current count plus one.
		int n = jobCount() + 1;
		later(viewer, "Print");
		Window d = find(IronCityPrint.PrinterDialog.class);
		Choice box = (Choice) child(d, Choice.class);
		assertEquals("Lab 1|Fax", items(box));
		assertEquals("Lab 1", box.getSelectedItem());
		// The printer dialog's only checkbox is shrink to fit, which the job records as
		// "shrink=on".
		EventQueue.invokeAndWait(() -> ((Checkbox) child(d, Checkbox.class)).setState(true));
		press(d, "OK");
		message(Util.getDialogString("Print:Printing"), "OK");
		Properties job = job(n);
		assertEquals("Lab 1", job.getProperty("printer"));
		assertEquals("on", job.getProperty("shrink"));
		assertEquals("POST", job.getProperty("method"));
		// The whole document is printed, so no page range is sent.
		assertNull(job.getProperty("startpage"));
		assertNull(job.getProperty("faxnum"));
		// The job's PDF matches the file byte for byte.
		assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(new File(jobs, "job-" + n + ".pdf").toPath()));
		// LastPrinter reaches the file only when the preferences are saved.
		ReaderPrefs.save(); // as the last window's close does
		assertEquals("Lab 1", load(new File(dir, "prefs")).getProperty("LastPrinter"));
	}

	@Test
	public void faxPrinterSendsNumberAndFineModeAndCancelingTheNumberCancelsThePrint() throws Exception {
		int n = jobCount() + 1;
		choose(viewer, "Fax");
		// Cancelling the fax number cancels the whole print.
		press(find(IronCityPrint.PrinterDialog.FaxNumberDialog.class), "Cancel");
		waitFor(() -> !showing(IronCityPrint.PrinterDialog.class));

		choose(viewer, "Fax");
		Window fax = find(IronCityPrint.PrinterDialog.FaxNumberDialog.class);
		EventQueue.invokeAndWait(() -> {
			((TextField) child(fax, TextField.class)).setText("555 0199");
			((Checkbox) child(fax, Checkbox.class)).setState(true);
		});
		press(fax, "OK");
		message(Util.getDialogString("Print:Printing"), "OK");
		Properties job = job(n);
		assertEquals("Fax", job.getProperty("printer"));
		assertEquals("555 0199", job.getProperty("faxnum"));
		assertEquals("on", job.getProperty("fine"));
		assertNull(job.getProperty("shrink"));
		// The count equals n, so the cancelled attempt sent no job.
		assertEquals(n, jobCount());
		choose(viewer, "Lab 1"); // no fax: the number is kept for the next fax
		message(Util.getDialogString("Print:Printing"), "OK");
		assertEquals("555 0199", ReaderPrefs.fLastFaxNumber);
	}

	@Test
	public void aStoppedServerGivesTheCantLoadListMessage() throws Exception {
		String path = ReaderPrefs.fPrintServerPath;
		ReaderPrefs.fPrintServerPath = "http://127.0.0.1:" + freePort();
		try {
			later(viewer, "Print");
			message(Util.getDialogString("Print:CantLoadList"), "OK");
			Thread.sleep(300);
			assertFalse(onEDT(() -> showing(IronCityPrint.PrinterDialog.class)));
		} finally {
			ReaderPrefs.fPrintServerPath = path;
		}
	}

	/** Rules: the page range is sent unless it is the whole document; fine mode only with a fax number. */
	@Test
	public void requestOptionsForAPageRangeAndFax() throws Exception {
		int n = jobCount() + 1;
		AcroViewContext context = context(viewer);
		// Printing is started directly rather than from the menu, with arguments giving a range
		// short of the whole document, as the job's start and end pages show.
		EventQueue.invokeLater(() -> new IronCityPrint(context, null, 1, 2, 3));
		Window d = find(IronCityPrint.PrinterDialog.class);
		EventQueue.invokeAndWait(() -> ((Choice) child(d, Choice.class)).select("Fax"));
		press(d, "OK");
		Window fax = find(IronCityPrint.PrinterDialog.FaxNumberDialog.class);
		EventQueue.invokeAndWait(() -> {
			((TextField) child(fax, TextField.class)).setText("");
			((Checkbox) child(fax, Checkbox.class)).setState(true);
		});
		press(fax, "OK");
		message(Util.getDialogString("Print:Printing"), "OK");
		Properties job = job(n);
		assertEquals("1", job.getProperty("startpage"));
		assertEquals("2", job.getProperty("endpage"));
		assertNull(job.getProperty("faxnum"));
		assertNull(job.getProperty("fine"));
	}

	/**
	 * Rules: "default=" names the default, "name=X:opts" and bare lines are printers, CR ends lines; the last printer
	 * comes first; a fax on the first line asks for the number; a list with no printer offers none, and OK prints nothing.
	 */
	@Test
	public void printerListParsingWithDefaultAndFaxLines() throws Exception {
		// CRLF lines: a fax printer "Fax 2", a named A, a bare B, and B as the default.
		Files.writeString(new File(dir, "list.txt").toPath(), "name=Fax 2:fax=on\r\nname=A\r\nB\r\ndefault=B\r\n");
		Files.writeString(new File(dir, "none.txt").toPath(), "default=B\r\n");
		Files.writeString(new File(dir, "empty.txt").toPath(), "");
		String path = ReaderPrefs.fPrintServerPath, script = ReaderPrefs.fPrintServerGetPrinters;
		// The server path becomes the folder's file URL, so the printer list is read from local
		// files.
		ReaderPrefs.fPrintServerPath = dir.toURI().toString().replaceAll("/$", "");
		try {
			// One list has only a default line and the other is empty: both leave the choice
			// empty, and OK closes with no error or message.
			for (String list : new String[] {"none.txt", "empty.txt"}) {
				ReaderPrefs.fPrintServerGetPrinters = list;
				later(viewer, "Print");
				Window d = find(IronCityPrint.PrinterDialog.class);
				assertEquals("", items((Choice) child(d, Choice.class)));
				press(d, "OK");
				waitFor(() -> !d.isShowing());
				Thread.sleep(300);
				assertFalse(onEDT(() -> showing(ErrorDialog.class) || showing(MessageDialog.class)));
			}
			ReaderPrefs.fPrintServerGetPrinters = "list.txt";
			// Pairs of last printer and expected selection: an unknown last printer falls back to
			// the default B, while a listed one is chosen over the default.
			for (String[] last : new String[][] {{"Gone", "B"}, {"Fax 2", "Fax 2"}}) {
				ReaderPrefs.fLastPrinter = last[0];
				later(viewer, "Print");
				Window d = find(IronCityPrint.PrinterDialog.class);
				Choice box = (Choice) child(d, Choice.class);
				assertEquals("Fax 2|A|B", items(box));
				assertEquals(last[1], box.getSelectedItem());
				if (last[1].equals("Fax 2")) {
					press(d, "OK");
					press(find(IronCityPrint.PrinterDialog.FaxNumberDialog.class), "Cancel");
				} else
					press(d, "Cancel");
				waitFor(() -> !d.isShowing());
			}
		} finally {
			ReaderPrefs.fPrintServerPath = path;
			ReaderPrefs.fPrintServerGetPrinters = script;
		}
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static File save(PDDocument doc, int pages, String name) throws Exception {
		for (int i = 0; i < pages; i++)
			doc.addPage(new PDPage());
		File f = new File(dir, name);
		doc.save(f);
		doc.close();
		return f;
	}

	/** Prints, chooses the printer without shrinking, and presses OK; returns the printer dialog. */
	private static Window choose(ViewerFrame frame, String printer) throws Exception {
		// The snapshot lets find skip a printer dialog that an earlier test left in the window
		// list.
		java.util.List<Window> before = Arrays.asList(Window.getWindows());
		later(frame, "Print");
		Window d = find(IronCityPrint.PrinterDialog.class, before);
		EventQueue.invokeAndWait(() -> {
			((Choice) child(d, Choice.class)).select(printer);
			((Checkbox) child(d, Checkbox.class)).setState(false);
		});
		press(d, "OK");
		return d;
	}

	private static String items(Choice box) throws Exception {
		return onEDT(() -> {
			String s = "";
			for (int i = 0; i < box.getItemCount(); i++)
				s += (i > 0 ? "|" : "") + box.getItem(i);
			return s;
		});
	}

	private static int jobCount() {
		// list returns null while the server has not yet created the folder, which counts as zero
		// jobs.
		String[] names = jobs.list((d, name) -> name.endsWith(".properties"));
		return names == null ? 0 : names.length;
	}

	private static Properties job(int n) throws Exception {
		return load(new File(jobs, "job-" + n + ".properties"));
	}

	private static Properties load(File file) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		return p;
	}
}
