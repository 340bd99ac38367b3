/*
 * Starts one viewer for the whole class, with user.home, preferences and a local HTTP font server
 * all under a temp folder, then tests FontCache scanning, lookup, download, saving and the font
 * policy dialog against it. startViewer writes renamed copies of a TrueType font bundled with
 * PDFBox into search folders, serves one more over HTTP, and opens a PDF whose font is not
 * embedded. The tests share the static cache and folders; settle waits for the cache's builder
 * before a check reads its index.
 */
package com.adobe.acrobat.util;

import static org.junit.Assert.*;

import static com.adobe.acrobat.gui.ViewerTestKit.*;

import com.adobe.acrobat.gui.BasicDialog;
import com.adobe.acrobat.gui.FontPolicyDialog;
import com.adobe.acrobat.gui.ReaderPrefs;
import com.adobe.acrobat.gui.ViewerFrame;

import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.FontMappers;
import org.apache.pdfbox.pdmodel.font.FontMapping;
import org.apache.pdfbox.pdmodel.font.PDTrueTypeFont;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The font cache as the viewer starts it: fonts the document does not embed come from the search
 * folders (named in the preferences) or from a font server on this machine.
 */
public class FontCacheTest {
	/**
	 * Preference key listing the search folders; tests edit it and put it back.
	 */
	static final String DIRS = "com.adobe.acrobat.util.fontDirectories";
	static File dir, home, fonts, uniq, copy, pdf;
	static ViewerFrame viewer;

	@BeforeClass
	public static void startViewer() throws Exception {
		dir = tempDir("fonts");
		home = new File(dir, "home");
		home.mkdir();
		// Overrides the user.home tempDir set, so downloads land under home while the preferences
		// stay in dir.
		System.setProperty("user.home", home.getPath());
		fonts = new File(dir, "fonts");
		new File(fonts, "sub").mkdirs();
		new File(dir, "more").mkdir();
		// Two files carry the same PostScript name, one in a subfolder with an upper-case
		// extension, so the scan must index both.
		uniq = font("fonts/Uniq.ttf", "QzxCacheTest");
		copy = font("fonts/sub/Copy.TTF", "QzxCacheTest");
		// Its extension is ignored through the preferences below, so the scan must skip it.
		font("fonts/Skipped.skip", "QzxSkipped");
		// The more folder is not searched at first; the policy dialog adds it later.
		font("more/More.ttf", "QzxMore");
		font("more/Extra.fnt", "QzxExtra");
		// Written only for its bytes, which the server hands out for QzxServed.
		byte[] served = Files.readAllBytes(font("Served", "QzxServed").toPath());
		// Port 0 lets the system pick a free port, read back below for the preferences.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			boolean ok = x.getRequestURI().getPath().endsWith("/QzxServed");
			boolean cut = x.getRequestURI().getPath().endsWith("/QzxCut");
			// QzxServed gets 200 with its exact length; QzxCut gets 200 with length 0, which
			// HttpServer takes as chunked, before the exchange aborts; anything else gets 404 and
			// no body (-1).
			x.sendResponseHeaders(ok || cut ? 200 : 404, ok ? served.length : cut ? 0 : -1);
			if (ok || cut)
				x.getResponseBody().write(served);
			if (cut) { // the connection drops before the body's end
				x.getResponseBody().flush();
				throw new IOException("cut");
			}
			x.close();
		});
		server.start();
		Properties p = new Properties();
		p.setProperty(DIRS, fonts.getPath());
		p.setProperty("com.adobe.acrobat.util.fontIgnoreExtensions", ".skip");
		// The server's base URL; a download's path must end with the font name.
		p.setProperty("AcrobatFontsSource", "http://127.0.0.1:" + server.getAddress().getPort());
		// Written to dir/prefs, the file tempDir named, before the viewer starts and reads it.
		try (FileOutputStream out = new FileOutputStream(new File(dir, "prefs"))) {
			p.store(out, null);
		}
		// a page in QzxCacheTest, the font not embedded
		pdf = new File(dir, "named.pdf");
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			PDTrueTypeFont f = PDTrueTypeFont.load(doc, uniq, WinAnsiEncoding.INSTANCE);
			// Removing FontFile2 from the descriptor leaves the font named but not embedded, so it
			// must be found elsewhere.
			f.getFontDescriptor().getCOSObject().removeItem(COSName.FONT_FILE2);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				cs.beginText();
				cs.setFont(f, 24);
				cs.showText("Hello");
				cs.endText();
			}
			doc.save(pdf);
		}
		// Starting the viewer also builds the cache and sets up the font mapper the later tests
		// use.
		viewer = start(pdf.getPath());
	}

	@Test
	public void fontNotEmbeddedIsDrawnWithTheFileInTheSearchFolders() throws Exception {
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			PDResources res = doc.getPage(0).getResources();
			// With FontFile2 gone, getTrueTypeFont goes through the FontMappers instance, so the
			// name shows a search-folder file was used.
			PDTrueTypeFont f = (PDTrueTypeFont) res.getFont(res.getFontNames().iterator().next());
			assertEquals("QzxCacheTest", f.getTrueTypeFont().getName());
		}
	}

	@Test
	public void scanRecordsPostScriptNamesIndexingASecondFileAndSkippingIgnoredExtensions() throws Exception {
		settle(); // the startup scan
		Properties known = FontCache.getTheFontCache().getLocalFonts();
		// The second file with the same PostScript name goes under the name plus [0]; comparing
		// sets allows either file under either key, and paths are canonical with forward slashes.
		assertEquals(new HashSet<>(Arrays.asList(path(uniq), path(copy))), new HashSet<>(Arrays.asList(
			known.getProperty("QzxCacheTest"), known.getProperty("QzxCacheTest[0]"))));
		assertFalse(known.toString().contains("QzxSkipped"));
		assertFalse(known.toString().contains("Skipped.skip"));
	}

	@Test
	public void fontFromTheServerIsDownloadedAndListedOnTheFontsTab() throws Exception {
		// No local folder has QzxServed, so mapping it makes the cache fetch it from the server
		// into home/AcrobatFonts.
		assertEquals("QzxServed", mapped("QzxServed"));
		assertTrue(new File(home, "AcrobatFonts/QzxServed").isFile());
		FontCache.getTheFontCache().save(); // its file is in the same folder but is no font
		Window prefs = openPrefs();
		java.awt.List list = (java.awt.List) child(prefs, java.awt.List.class);
		// The fonts tab lists only the downloaded font, not the cache's own file.
		assertEquals(Arrays.asList("QzxServed"), onEDT(() -> Arrays.asList(list.getItems())));
		// Cancel runs on the event thread to close the modal prefs dialog that openPrefs posted.
		onEDT(() -> { ((BasicDialog) prefs).cancel(); return null; });
	}

	@Test
	public void downloadCutShortLeavesNoFileOpen() throws Exception {
		// The server drops the QzxCut body, so the lookup gives null and leaves no partial file.
		assertNull(FontCache.getTheFontCache().findFont("QzxCut"));
		assertFalse(new File(home, "AcrobatFonts/QzxCut").exists());
		// On Linux, /proc/self/fd holds one symbolic link per open descriptor; none may still
		// point at a QzxCut file.
		for (File fd : new File("/proc/self/fd").listFiles())
			try {
				assertFalse(Files.readSymbolicLink(fd.toPath()).toString().contains("QzxCut"));
			} catch (NoSuchFileException e) { // closed meanwhile
			}
	}

	@Test
	public void saveBeforeTheBuilderScansWaitsForTheScan() throws Exception {
		// A cache of its own, so holding its builder leaves the shared one untouched.
		FontCache cache = new FontCache();
		Thread saver = new Thread(() -> {
			try {
				cache.save(); // as the last window's close does
			} catch (Exception e) {
			}
		});
		cache.addFontCacheListener(new FontCache.FontCacheListener() {
			public void statusUpdate(FontCache.FontCacheEvent e) {
				// the builder goes on to its scan only once save waits for it
				while (saver.getState() != Thread.State.WAITING)
					Thread.onSpinWait();
			}
			public void updateEnded(FontCache.FontCacheEvent e) {
			}
		});
		// buildCache(true) starts the builder before saver starts; saver must then finish within
		// 10 seconds once the scan it waits for ends.
		cache.buildCache(true);
		saver.start();
		saver.join(10000);
		// A saver still alive after the join means save never woke after the scan.
		assertFalse(saver.isAlive());
	}

	@Test
	public void lookupOnACacheNeverStartedScansTheFolders() throws Exception {
		// A new cache has no builder running, so findFont must scan the configured folders itself
		// to find QzxCacheTest.
		try (InputStream in = new FontCache().findFont("QzxCacheTest")) {
			assertNotNull(in);
		}
	}

	@Test
	public void cacheSavedAtExitIsReadAtTheNextStart() throws Exception {
		// a first start in a new home where no font is looked up
		File fresh = new File(dir, "fresh");
		System.setProperty("user.home", fresh.getPath());
		fresh.mkdir();
		// Reflection resets the static instance so getTheFontCache builds a new cache, as a fresh
		// start would.
		Field the = FontCache.class.getDeclaredField("theFontCache");
		the.setAccessible(true);
		// Saved so the finally block puts the search folders back for the other tests.
		String dirs = ReaderPrefs.getProperty(DIRS, null);
		try {
			the.set(null, null);
			FontCache.getTheFontCache().buildCache(false); // as Viewer.main starts it
			Field worker = FontCache.class.getDeclaredField("worker");
			worker.setAccessible(true);
			((Thread) worker.get(FontCache.getTheFontCache())).join(); // the scan ends before the close
			FontCache.getTheFontCache().save(); // as the last window's close does
			// The snapshot goes to FontCache.ser under the new home's AcrobatFonts.
			assertTrue(new File(fresh, "AcrobatFonts/FontCache.ser").isFile());
			// without its snapshot, the next cache would search no folder and find nothing
			ReaderPrefs.setProperty(DIRS, "");
			the.set(null, null);
			// With no folders set, only the snapshot read by this new cache can locate
			// QzxCacheTest.
			FontCache.getTheFontCache().buildCache(false);
			try (InputStream in = FontCache.getTheFontCache().findFont("QzxCacheTest")) {
				assertNotNull(in);
			}
		} finally {
			ReaderPrefs.setProperty(DIRS, dirs);
			System.setProperty("user.home", home.getPath());
		}
	}

	@Test
	public void lookupDecodesNamesAndRefusesNamesThatLeaveTheFontsFolder() throws Exception {
		FontCache cache = FontCache.getTheFontCache();
		// The percent escape is decoded before the lookup, and the name must still resolve to a
		// font.
		try (InputStream in = cache.findFont("Qzx%43ache Test")) {
			assertNotNull(in);
		}
		// A name with .. would reach outside the download folder; it gets null, and nothing is
		// written into home.
		assertNull(cache.findFont("../QzxServed"));
		assertFalse(new File(home, "QzxServed").exists());
		try {
			// isAcrobatFontAvailable refuses the same name by throwing IOException.
			cache.isAcrobatFontAvailable("../QzxServed");
			fail();
		} catch (IOException e) {
		}
	}

	@Test
	public void policyDialogEditsFoldersAndExtensionsRebuildsAndDeletesDownloads() throws Exception {
		Window prefs = openPrefs();
		// The Fonts button opens the policy dialog from the prefs dialog, and find waits until it
		// shows.
		press(prefs, Util.getDialogString("Prefs:FontsButton"));
		Window d = find(FontPolicyDialog.class);
		List<TextField> fields = all(d, TextField.class);
		// Among the dialog's labels, index 2 in child order is the status line.
		Label status = all(d, Label.class).get(2);
		String more = new File(dir, "more").getPath();

		// Field 0 is the folder list, split by semicolons; a folder that does not exist makes
		// Rebuild refuse with BadDirs naming it.
		type(fields.get(0), fonts + ";/nonexistent");
		press(d, Util.getDialogString("FontPolicy:Rebuild"));
		assertEquals(Util.getDialogString("FontPolicy:BadDirs", "/nonexistent"), status.getText());

		type(fields.get(0), fonts + ";" + more);
		press(d, Util.getDialogString("FontPolicy:Rebuild"));
		// Rebuild starts the builder; settle waits for it and for the status it posts.
		settle();
		assertTrue(known("QzxMore"));
		// Extra.fnt is found because .fnt is not ignored yet.
		assertEquals("QzxExtra", mapped("QzxExtra"));
		assertEquals(Util.getDialogString("FontPolicy:Done"), status.getText());
		// a file found before drops out when its extension is ignored
		type(fields.get(1), ".skip;.FNT");
		// Ignored extensions match regardless of case, so .FNT drops Extra.fnt, and the stored
		// list comes back lower-cased.
		press(d, Util.getDialogString("FontPolicy:Rebuild"));
		settle();
		assertTrue(known("QzxMore"));
		assertNull(mapped("QzxExtra")); // the renderer does not keep it either
		assertEquals(".skip;.fnt", FontCache.getTheFontCache().getFontIgnoreFileExtensionList());

		// Mapping QzxServed makes sure a downloaded copy exists before clearing.
		assertEquals("QzxServed", mapped("QzxServed"));
		press(d, Util.getDialogString("FontPolicy:ClearDownloaded"));
		// ClearDownloaded empties the list of fonts fetched from the server.
		assertEquals(0, FontCache.getTheFontCache().getCachedAcrobatFonts().length);
		assertEquals(Util.getDialogString("FontPolicy:Cleared"), status.getText());
		// OK closes the dialog and writes the folder list to the preferences.
		press(d, Util.getDialogString("FontPolicy:OK"));
		assertFalse(onEDT(() -> d.isShowing()));
		// kept in the preferences, too
		assertEquals(fonts + ";" + more, ReaderPrefs.getProperty(DIRS, null));
		onEDT(() -> { ((BasicDialog) prefs).cancel(); return null; });
	}

	/** LiberationSans, as PDFBox ships it, renamed in its name table and written under dir. */
	static File font(String file, String name) throws Exception {
		byte[] ttf;
		// The font ships inside the PDFBox jar, so the test needs no font file of its own.
		try (InputStream in = PDDocument.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf")) {
			ttf = in.readAllBytes();
		}
		// a name table of the family (1) and PostScript (6) names, Mac Roman and Windows Unicode
		byte[] mac = name.getBytes(StandardCharsets.ISO_8859_1), win = name.getBytes(StandardCharsets.UTF_16BE);
		// The table is a 6-byte header, four 12-byte records (54 bytes, also where the strings
		// start) and the strings; for QzxServed, 9 Mac bytes and 18 UTF-16 bytes give 81.
		ByteBuffer t = ByteBuffer.allocate(54 + mac.length + win.length);
		// Header: format 0, four records, strings at byte 54.
		t.putShort((short) 0).putShort((short) 4).putShort((short) 54);
		for (int id : new int[] {1, 6}) {
			// Each name id gets a Mac record (platform 1, Roman) pointing at offset 0 and a
			// Windows record (platform 3, encoding 1, US English) pointing past the Mac bytes;
			// both ids share the same strings.
			t.putShort((short) 1).putShort((short) 0).putShort((short) 0).putShort((short) id).putShort((short) mac.length).putShort((short) 0);
			t.putShort((short) 3).putShort((short) 1).putShort((short) 0x409).putShort((short) id).putShort((short) win.length).putShort((short) mac.length);
		}
		t.put(mac).put(win);
		// The new table goes at the next multiple of 4, e.g. a length of 1001 puts it at 1004; n
		// is numTables, read from offset 4 of the font header.
		int at = (ttf.length + 3) & ~3, n = ByteBuffer.wrap(ttf).getShort(4);
		// The copy is padded with zeros up to the table's start.
		byte[] out = Arrays.copyOf(ttf, at + t.capacity());
		System.arraycopy(t.array(), 0, out, at, out.length - at);
		ByteBuffer o = ByteBuffer.wrap(out);
		// Directory entries are 16 bytes each from offset 12: tag, checksum, offset and length;
		// the name entry is repointed at the appended table, and the old one stays in the file
		// unreferenced.
		for (int i = 0; i < n; i++)
			if (o.getInt(12 + 16 * i) == 0x6e616d65) // 'name'
				o.putInt(20 + 16 * i, at).putInt(24 + 16 * i, out.length - at);
		File f = new File(dir, file);
		Files.write(f.toPath(), out);
		return f;
	}

	/** The font PDFBox gets for a TrueType name through the viewer's mapper; null if a fallback. */
	static String mapped(String name) throws IOException {
		FontMapping<TrueTypeFont> m = FontMappers.instance().getTrueTypeFont(name, null);
		// isFallback means no font of that name was found and a substitute came back.
		return m.isFallback() ? null : m.getFont().getName();
	}

	/** Waits for the cache's builder (findFont does), then for the status it sent the dialog. */
	static void settle() throws Exception {
		// findFont waits for the builder; the stream is closed unused.
		try (InputStream in = FontCache.getTheFontCache().findFont("QzxCacheTest")) {
		}
		// An empty task queued behind the status updates already posted, so returning means they
		// have been handled.
		onEDT(() -> null);
	}

	static boolean known(String name) {
		return FontCache.getTheFontCache().getLocalFonts().containsKey(name);
	}

	static String path(File f) throws IOException {
		// Canonical with forward slashes, to compare with the paths getLocalFonts records.
		return f.getCanonicalPath().replace(File.separatorChar, '/');
	}

	static Window openPrefs() throws Exception {
		// Ctrl+K, GeneralPrefs; later, as the dialog is modal
		EventQueue.invokeLater(() -> viewer.dispatchKeyEvent(new KeyEvent(viewer, KeyEvent.KEY_PRESSED,
			System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_K, KeyEvent.CHAR_UNDEFINED)));
		// Looked up by name; find polls until the dialog shows.
		return find(Class.forName("com.adobe.acrobat.gui.PrefsDialog"));
	}

	static void type(TextField field, String text) throws Exception {
		// Sets the text on the event thread without sending key events.
		onEDT(() -> { field.setText(text); return null; });
	}
}
