/*
 * Drives the viewer end to end over documents built in a temporary folder: PDFBox writes small
 * PDFs (one of them encrypted), a local HTTP server serves that folder with one path behind Basic
 * authentication, and a preferences file points at a site preferences file on that server. Each
 * test starts a viewer frame on a document, issues menu commands, answers the dialogs they raise
 * (Open, URL, password, error, preferences) and checks page counts, history, saved properties and
 * on-screen pixels. The class setup must run first, because every test reads the shared folder.
 * The helpers block until the dialog they target appears, so the order of calls in a test follows
 * the order in which the viewer shows its dialogs.
 */
package com.adobe.acrobat.gui;

import static com.adobe.acrobat.gui.ViewerTestKit.*;
import static org.junit.Assert.*;

import com.adobe.acrobat.util.Util;
import com.adobe.pe.awt.MessageDialog;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.BeforeClass;
import org.junit.Test;

/** Open a file or URL, reload, passwords, document info, preferences and the help file. */
public class DocumentTest {
	/**
	 * Folder shared by every test: setUp fills it, and the helpers resolve file names against it.
	 */
	static File dir;
	/**
	 * Base URL of the local server, ending in "/" so that file names can be appended directly.
	 */
	static String server;

	@BeforeClass
	public static void setUp() throws Exception {
		dir = tempDir("docs");
		pdf("a.pdf", 2, null);
		pdf("help.pdf", 4, null);
		// Encrypted with a user password and no print permission: opening it asks for the user
		// password, and Print later asks for the owner password.
		pdf("secret.pdf", 3, "user");
		// A file with a .pdf name whose content is not a PDF, used to make Open fail.
		write("not.pdf", "not a PDF");
		// Port 0 lets the system pick a free port; binding to loopback keeps the server local, and
		// a backlog of 0 means the system default.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Serves only the last segment of the request path from dir, so "/a.pdf" and "/auth/a.pdf"
		// both read dir/a.pdf.
		HttpHandler files = x -> {
			File f = new File(dir, new File(x.getRequestURI().getPath()).getName());
			byte[] b = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
			// A missing file gets 404; a length of -1 sends no body, and this also happens for an
			// existing file that is empty.
			x.sendResponseHeaders(f.isFile() ? 200 : 404, b.length == 0 ? -1 : b.length);
			x.getResponseBody().write(b);
			x.close();
		};
		http.createContext("/", files);
		// The same handler again under /auth/, this time behind Basic authentication; requests
		// under that path go to this more specific context, so only they need credentials, and
		// only one fixed user and password pair is accepted.
		http.createContext("/auth/", files).setAuthenticator(new BasicAuthenticator("docs") {
			public boolean checkCredentials(String user, String password) {
				return user.equals("ann") && password.equals("s3cret");
			}
		});
		http.start();
		server = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		// Site layer: zoom 0.5, a greek text limit of 4 and the help URL on this server.
		write("site.properties", "DefaultZoom=FixedZoom 0.5\nGreekTextLimit=4\nHelpFileURL=" + server + "help.pdf\n");
		// User layer: it names the site file and overrides its greek limit with 9, so startup
		// shows 9 and Reset falls back to the site's 4.
		write("prefs", "SitePrefsURL=" + server + "site.properties\nGreekTextLimit=9\n");
	}

	static void write(String name, String text) throws Exception {
		Files.writeString(new File(dir, name).toPath(), text);
	}

	static String path(String name) {
		return new File(dir, name).getPath();
	}

	static void pdf(String name, int pages, String password) throws Exception {
		PDDocument doc = new PDDocument();
		for (int i = 0; i < pages; i++) {
			PDPage page = new PDPage();
			doc.addPage(page);
			// try-with-resources closes each page's content stream before the next page is added
			// and before the save.
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				cs.beginText();
				cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 5);
				cs.newLineAtOffset(72, 750);
				// Fifteen lines of 5-point text (y from 750 down to 50) fill each page, so
				// greeking, once it is on, paints many grey pixels.
				for (int y = 750; y > 0; y -= 50) {
					cs.showText("small print small print small print");
					cs.newLineAtOffset(0, -50);
				}
				cs.endText();
			}
		}
		PDDocumentInformation info = doc.getDocumentInformation();
		info.setTitle("Title " + name);
		info.setAuthor("Ann Author");
		info.setSubject("Subject S");
		info.setKeywords("kw1, kw2");
		info.setCreator("Creator C");
		info.setProducer("Producer P");
		Calendar created = Calendar.getInstance();
		created.set(2021, 2, 4);
		info.setCreationDate(created);
		// With no password the file stays unencrypted, which DocInfo reports as "None" under
		// Security.
		if (password != null) {
			AccessPermission none = new AccessPermission();
			none.setCanPrint(false);
			// The owner password grants every right; the user password opens the file with the
			// empty permission set, which has printing off.
			doc.protect(new StandardProtectionPolicy("owner", password, none));
		}
		// Saving under an existing name overwrites the file, which the reload test relies on when
		// it rewrites r.pdf.
		doc.save(new File(dir, name));
		doc.close();
	}

	static int greyPixels(ViewerFrame f) throws Exception {
		// Counts light grey pixels in the page view's display component; greeked text is drawn as
		// bars in that colour.
		return pixels(context(f).getPageView().getDisplayComponent(), Color.lightGray.getRGB());
	}

	static void ok(BasicDialog d, boolean ok) throws Exception {
		// ok and cancel touch AWT components, so they run on the event thread; the lambda returns
		// null because onEDT expects a value.
		onEDT(() -> {
			if (ok)
				d.ok();
			else
				d.cancel();
			return null;
		});
	}

	/** Closes the error dialog, shown from a thread of its own once it is up (not at once). */
	static void dismissError() throws Exception {
		BasicDialog d = (BasicDialog) find(ErrorDialog.class);
		// find returns as soon as the dialog exists; the pause covers the time until it is fully
		// up.
		Thread.sleep(300);
		ok(d, true);
	}

	/** Chooses a file of the folder in the Open dialog. */
	static FileDialog open(ViewerFrame f, String name) throws Exception {
		// Sets the folder the Open dialog starts in, so that a bare file name is resolved inside
		// dir.
		ReaderPrefs.fFileOpenDirectory = dir.getPath() + File.separator;
		// Issued through later so that the test thread stays free to find and fill in the modal
		// FileDialog.
		later(f, "Open");
		FileDialog fd = (FileDialog) find(FileDialog.class);
		Thread.sleep(300);
		onEDT(() -> {
			fd.setFile(name);
			// Hiding the dialog after setting a file ends its modal show, and the viewer then
			// opens the chosen file; the dialog is returned so that callers can inspect its
			// filter.
			fd.setVisible(false);
			return null;
		});
		return fd;
	}

	static void openURL(ViewerFrame f, String url) throws Exception {
		later(f, "OpenURL");
		BasicDialog d = (BasicDialog) find(URLDialog.class);
		onEDT(() -> {
			((TextField) child(d, TextField.class)).setText(url);
			return null;
		});
		ok(d, true);
	}

	/** Answers the password dialog now showing; a null password cancels it. */
	static void answer(String user, String password) throws Exception {
		// The user field is set only for HTTP authentication prompts; file passwords pass a null
		// user.
		PasswordDialog d = (PasswordDialog) find(PasswordDialog.class);
		onEDT(() -> {
			if (user != null)
				d.user.setText(user);
			d.password.setText(password);
			return null;
		});
		// Pressing OK with a null password would be meaningless, so a null password selects cancel
		// instead.
		ok(d, password != null);
	}

	@Test
	public void openFileReplacesDocumentOrShowsError() throws Exception {
		// Starting on the 4-page help file means that 2 pages later shows a.pdf has replaced it.
		ViewerFrame f = start(path("help.pdf"));
		// the dialog lists folders and PDF files only
		FilenameFilter filter = open(f, "a.pdf").getFilenameFilter();
		// The filter accepts an upper-case extension and directories, and rejects a file with no
		// PDF extension.
		assertTrue(filter.accept(dir, "B.PDF") && filter.accept(dir.getParentFile(), dir.getName()) && !filter.accept(dir, "prefs"));
		// Remembered as the bare file name, not the full path.
		waitFor(() -> numPages(f) == 2 && ReaderPrefs.fFileOpenFile.equals("a.pdf"));
		open(f, "not.pdf");
		// The failed open leaves the previous 2-page document in place.
		dismissError();
		assertEquals(2, (int) onEDT(() -> numPages(f)));
	}

	@Test
	public void openURLAsksUserAndPasswordOnlyWhenDemanded() throws Exception {
		ViewerFrame f = start(path("a.pdf"));
		// The open path needs no credentials, so no password dialog appears here.
		openURL(f, server + "help.pdf");
		waitFor(() -> numPages(f) == 4);
		openURL(f, server + "auth/a.pdf");
		// A wrong password brings the dialog back, and the second answer supplies the right one.
		answer("ann", "wrong");
		answer("ann", "s3cret");
		waitFor(() -> numPages(f) == 2);
		// History is newest first.
		assertEquals(server + "auth/a.pdf", ReaderPrefs.getHistory().get(0));
		assertEquals(server + "help.pdf", ReaderPrefs.getHistory().get(1));
	}

	@Test
	public void reloadReadsTheDocumentAgain() throws Exception {
		pdf("r.pdf", 1, null);
		ViewerFrame f = start(path("r.pdf"));
		// The file is rewritten with 3 pages while it is open; Reload must read it from disk
		// again.
		pdf("r.pdf", 3, null);
		command(f, "Reload");
		assertEquals(3, (int) onEDT(() -> numPages(f)));
	}

	@Test
	public void passwordsAskedUntilRightOrCancelled() throws Exception {
		ViewerFrame f = start(path("a.pdf"));
		open(f, "secret.pdf");
		// A wrong user password asks again, and the null answer then cancels.
		answer(null, "wrong");
		answer(null, null);
		// The pause gives a wrongly repeated dialog time to show before the check.
		Thread.sleep(300);
		assertFalse(onEDT(() -> showing(PasswordDialog.class)));
		// Cancelling keeps a.pdf open.
		assertEquals(2, (int) onEDT(() -> numPages(f)));
		open(f, "secret.pdf");
		answer(null, "user");
		waitFor(() -> numPages(f) == 3);

		// printing is withheld: Print asks for the owner password until right, then goes on
		AcroViewContext c = context(f);
		// Opened with the user password, so print permission is still withheld.
		assertFalse(onEDT(() -> c.hasPermission(null, "Print")));
		// The server has no printer list, so once the owner password is accepted the Print step
		// stops with the can't-load-list message.
		ReaderPrefs.fPrintServerPath = server;
		later(f, "Print");
		// The user password is refused for printing; only the owner password grants it.
		answer(null, "user");
		answer(null, "owner");
		message(Util.getDialogString("Print:CantLoadList"), "OK");
		// The permission remains after printing fails.
		assertTrue(onEDT(() -> c.hasPermission(null, "Print")));
	}

	@Test
	public void docInfoShowsTheFields() throws Exception {
		ViewerFrame f = start(path("a.pdf"));
		later(f, "DocInfo");
		BasicDialog d = (BasicDialog) find(DocInfoDialog.class);
		String text = onEDT(() -> {
			// The leading bar brackets every label, so each check can match a label and its value
			// as one adjacent pair.
			StringBuilder s = new StringBuilder("|");
			for (Label l : all(d, Label.class))
				s.append(l.getText()).append('|');
			return s.toString();
		});
		ok(d, true);
		// Fields appear as label then value; the creation date is checked by its year only.
		for (String s : new String[] { "Title:|Title a.pdf|", "Author:|Ann Author|", "Subject:|Subject S|",
				"Keywords:|kw1, kw2|", "Creator:|Creator C|", "Producer:|Producer P|", "2021",
				"Number of pages:|2|", "Security:|None|" })
			assertTrue(text, text.contains(s));
	}

	static PrefsDialog prefs(ViewerFrame f) throws Exception {
		later(f, "GeneralPrefs");
		return (PrefsDialog) find(PrefsDialog.class);
	}

	/**
	 * Reads the user preferences file the viewer writes, as Java properties.
	 */
	static Properties saved() throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(path("prefs"))) {
			p.load(in);
		}
		return p;
	}

	@Test
	public void preferencesSavedTakeEffectAndReset() throws Exception {
		ViewerFrame f = start(path("a.pdf"));
		// read from the file over the site's, and the site's over the built-in defaults
		assertEquals(9, ReaderPrefs.fGreekTextLimit.intValue(null));
		// The user file has no help URL, so the site's is used.
		assertEquals(server + "help.pdf", ReaderPrefs.fHelpFileURL);
		assertEquals(0.5, onEDT(() -> context(f).getPageView().getScale(null)), 0.01);
		// At half zoom the 5-point text is 2.5 pixels high, under the limit, yet few grey pixels
		// show, so greeking starts off.
		assertTrue(greyPixels(f) < 100);

		PrefsDialog d = prefs(f);
		List<TextField> fields = all(d, TextField.class);
		onEDT(() -> {
			List<Choice> choices = all(d, Choice.class);
			// Choice 0 is the page layout (item 1 saves as OneColumn) and choice 2 is the zoom;
			// checking every box turns on greek text and the Open dialog at startup; field 0 is
			// the greek limit, field 2 the help URL.
			choices.get(0).select(1);
			choices.get(2).select("200%");
			for (Checkbox box : all(d, Checkbox.class))
				box.setState(true);
			fields.get(0).setText("12");
			fields.get(2).setText(server + "a.pdf");
			return null;
		});
		ok(d, true);
		// Saving happens asynchronously, so wait for the new limit before reading the other keys.
		waitFor(() -> "12".equals(saved().getProperty("GreekTextLimit")));
		Properties p = saved();
		assertEquals("OneColumn", p.getProperty("DefPageLayout"));
		assertEquals("FixedZoom 2.0", p.getProperty("DefaultZoom"));
		assertEquals("true", p.getProperty("GreekText"));
		assertEquals("true", p.getProperty("ShowOpenDialogOnStartup"));
		assertEquals(server + "a.pdf", p.getProperty("HelpFileURL"));
		// Reload applies the new default layout and zoom to the reopened document.
		command(f, "Reload");
		assertEquals("OneColumn", onEDT(() -> context(f).getPageView().getPageLayout(null)));
		assertEquals(2.0, onEDT(() -> context(f).getPageView().getScale(null)), 0.01);
		// 5-point text is 10 pixels high at 200 %, below the limit of 12: drawn as grey bars
		assertTrue(greyPixels(f) > 1000);

		// an invalid greek text limit is refused and the dialog stays
		PrefsDialog e = prefs(f);
		onEDT(() -> {
			all(e, TextField.class).get(0).setText("x");
			return null;
		});
		// invokeLater rather than onEDT, because the refusal is a modal message that would block
		// until it is dismissed.
		EventQueue.invokeLater(e::ok);
		Window refusal = find(MessageDialog.class);
		onEDT(() -> {
			refusal.dispose();
			return null;
		});
		assertTrue(onEDT(e::isShowing));
		// The refused value leaves the earlier 12 in force.
		assertEquals(12, ReaderPrefs.fGreekTextLimit.intValue(null));

		// Reset brings back the defaults, the site's where it has them
		press(e, Util.getDialogString("Prefs:Reset"));
		ok(e, true);
		// Reset drops the user's overrides from the file but keeps the site URL.
		waitFor(() -> saved().getProperty("GreekTextLimit") == null);
		p = saved();
		assertEquals(server + "site.properties", p.getProperty("SitePrefsURL"));
		for (String key : new String[] { "DefPageLayout", "DefaultZoom", "GreekText", "HelpFileURL" })
			assertNull(key, p.getProperty(key));
		// With no override left, the limit is the site's 4.
		assertEquals(4, ReaderPrefs.fGreekTextLimit.intValue(null));
		assertEquals(server + "help.pdf", ReaderPrefs.fHelpFileURL);
		assertFalse(ReaderPrefs.fShowOpenDialogOnStartup.booleanValue(null));

		// another site's preferences take the place of the first's (whose limit goes) at once, and
		// OK saves and closes though they turn the proxy tab on
		write("site2.properties", "DefaultZoom=FixedZoom 0.25\nEnableProxySettings=true\n");
		PrefsDialog g = prefs(f);
		onEDT(() -> {
			all(g, TextField.class).get(1).setText(server + "site2.properties");
			return null;
		});
		ok(g, true);
		waitFor(() -> saved().getProperty("SitePrefsURL").endsWith("site2.properties"));
		// The new site's zoom takes effect without a restart.
		assertEquals(0.25, ReaderPrefs.fDefaultZoom.zoomValueSpecValue(null).zoomLevel, 0.001);
		assertEquals(6, ReaderPrefs.fGreekTextLimit.intValue(null));
	}

	@Test
	public void helpFileOpensFromItsURL() throws Exception {
		ViewerFrame f = start(path("a.pdf"));
		// ReaderPrefs is static and shared by every test, so the URL is saved here and restored
		// below.
		String url = ReaderPrefs.fHelpFileURL;
		ReaderPrefs.fHelpFileURL = server + "help.pdf";
		command(f, "OpenHelpFile");
		assertEquals(4, (int) onEDT(() -> numPages(f)));
		ReaderPrefs.fHelpFileURL = server + "nohelp.pdf";
		// The missing file gets a 404, which shows an error; the 4-page help document stays open.
		command(f, "OpenHelpFile");
		dismissError();
		ReaderPrefs.fHelpFileURL = url;
		assertEquals(4, (int) onEDT(() -> numPages(f)));
	}
}
