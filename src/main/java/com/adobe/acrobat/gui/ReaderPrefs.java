package com.adobe.acrobat.gui;

import com.adobe.acrobat.util.Log;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.util.StreamFactory;
import com.adobe.pe.vtypes.VBoolean;
import com.adobe.pe.vtypes.VDouble;
import com.adobe.pe.vtypes.VInt;
import com.adobe.pe.vtypes.VString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

/**
 * The viewer's preferences. Each is a public static field named "f" + its key; the values
 * persist in a properties file in the user's home (the system property viewer.prefs may name
 * another file). Site properties, read from the site preferences URL, take the place of the
 * built-in defaults.
 */
public class ReaderPrefs {
	public static VString fDefPageLayout = new VString(PageView.SinglePage_K);
	public static VZoomValueSpec fDefaultZoom = new VZoomValueSpec(new ZoomValueSpec(null, PageView.FitPage_K, 1.0));
	public static VDouble fMaxVisibleZoom = new VDouble(1.0);
	public static VString fSubstitutionFont = new VString("Sans&Serif");
	public static VString fPageUnitsStr = new VString("Inches");
	public static VBoolean fDisplayLargeImages = new VBoolean(true);
	public static VBoolean fGreekText = new VBoolean(false);
	public static VInt fGreekTextLimit = new VInt(6);
	public static VBoolean fShowOpenDialogOnStartup = new VBoolean(false);
	public static VBoolean fMatchCase = new VBoolean(false);
	public static VBoolean fFindWholeWord = new VBoolean(false);
	public static VBoolean fFindBackwards = new VBoolean(false);
	public static VBoolean fFindAll = new VBoolean(false);

	public static String fSitePrefsURL = "";
	public static String fHelpFileURL = "";
	public static String fLicenseFileURL = "";
	public static String fBrowser = "";
	public static String fFileOpenDirectory = "";
	public static String fFileOpenFile = "";
	public static String fPrintServerPath = "http://localhost:8631";
	public static String fPrintServerGetPrinters = "printers";
	public static String fPrintServerPrint = "print";
	public static String fLastPrinter = "";
	public static String fLastFaxNumber = "";
	public static boolean fShrinkToFit = false;
	public static boolean fFaxFineMode = false;

	/**
	 * Each key needs a public static field named "f" + key. current() fails without one, and since
	 * current() runs while the class is initialised, the class itself fails to load.
	 */
	private static final String[] keys = {
		"DefPageLayout", "DefaultZoom", "MaxVisibleZoom", "SubstitutionFont", "PageUnitsStr",
		"DisplayLargeImages", "GreekText", "GreekTextLimit", "ShowOpenDialogOnStartup", "MatchCase",
		"FindWholeWord", "FindBackwards", "FindAll", "SitePrefsURL", "HelpFileURL", "LicenseFileURL",
		"Browser", "FileOpenDirectory", "FileOpenFile", "PrintServerPath", "PrintServerGetPrinters",
		"PrintServerPrint", "LastPrinter", "LastFaxNumber", "ShrinkToFit", "FaxFineMode" };
	static final String[] proxyKeys = { "http.proxyHost", "http.proxyPort" };
	private static final int kHistorySize = 10;
	private static final String History_K = "URLHistory.";
	private static final String FontsSource_K = "AcrobatFontsSource";
	private static final String EnableProxy_K = "EnableProxySettings";

	/**
	 * The order here matters. The built-in defaults are read from the field initialisers above
	 * before anything changes them. Lookups then chain from user to site to defaults.
	 */
	private static Properties defaults = current();
	private static Properties site = new Properties(defaults);
	private static Properties user = new Properties(site);
	private static Vector history = new Vector();
	private static boolean initialized = false;

	/**
	 * Reads the preferences file and the site properties it names, once.
	 */
	public static synchronized void initialize() {
		if (initialized)
			return;
		// Set before any reading, so a later call does nothing even when the reading fails.
		initialized = true;
		File file = getPrefsFile();
		if (file.exists())
			load(user, new StreamFactory() {
				public InputStream getInputStream() throws Exception {
					return new FileInputStream(file);
				}
			});
		// The saved proxy settings take effect at start, before any connection is made.
		for (int i = 0; i < proxyKeys.length; i++)
			if (user.getProperty(proxyKeys[i]) != null)
				System.setProperty(proxyKeys[i], user.getProperty(proxyKeys[i]));
		// Read straight from the user properties because applyAll skips this key. It must be set
		// before loadSite uses it.
		fSitePrefsURL = user.getProperty("SitePrefsURL", "");
		loadSite();
		// History is kept under URLHistory.0 to URLHistory.9. Missing indexes are skipped, so the
		// list closes up.
		for (int i = 0; i < kHistorySize; i++) {
			String url = user.getProperty(History_K + i);
			if (url != null)
				history.addElement(url);
		}
	}

	/** Adds the properties read from the stream; one that cannot be read is logged. */
	private static void load(Properties properties, StreamFactory opener) {
		try {
			InputStream in = opener.getInputStream();
			try {
				properties.load(in);
			} finally {
				// The stream is closed even when load throws. Any failure, opening included, is
				// only logged, and the properties keep whatever was read before it.
				in.close();
			}
		} catch (Exception e) {
			Log.clog("ReaderPrefs: " + e);
		}
	}

	static File getPrefsFile() {
		// For example, ~/.pdfviewer.properties in the user's home, unless viewer.prefs names
		// another file.
		return new File(System.getProperty("viewer.prefs",
			System.getProperty("user.home") + File.separator + ".pdfviewer.properties"));
	}

	/**
	 * Reads the site properties from the site preferences URL; they take the place of the
	 * built-in defaults. The user's own values (those that differ from the defaults) stay.
	 */
	public static void refreshSiteProperties() {
		// remember() must run while the old site values are still loaded. Values that only
		// followed the old site stay out of user and take the new ones.
		remember();
		loadSite();
	}

	/** Keeps as the user's own each value in force that differs from its default. */
	private static void remember() {
		Properties now = current();
		for (int i = 0; i < keys.length; i++) {
			String value = now.getProperty(keys[i]);
			// A value equal to the site's is removed from user. The site lookup also falls back to
			// the built-in default, so that value keeps following any later change of defaults.
			if (value == null || value.equals(site.getProperty(keys[i])))
				user.remove(keys[i]);
			else
				user.setProperty(keys[i], value);
		}
	}

	/** Reads the site properties and puts the user's values over them in force. */
	private static void loadSite() {
		// Cleared first, so keys dropped from the site file fall back to the built-in defaults. An
		// empty URL leaves no site values at all.
		site.clear();
		if (fSitePrefsURL.length() != 0)
			load(site, new StreamFactory() {
				public InputStream getInputStream() throws Exception {
					return new URL(fSitePrefsURL).openStream();
				}
			});
		// Lookups through user fall back to site and then to defaults, so every field gets a value
		// here.
		applyAll(user);
	}

	/**
	 * Sets every preference back to its default (the site's where it has one).
	 */
	public static void restoreDefaults() throws Exception {
		for (int i = 0; i < keys.length; i++)
			user.remove(keys[i]);
		// The font source is reset too. Proxy settings and history are kept.
		user.remove(FontsSource_K);
		applyAll(user);
	}

	/**
	 * Falls back to the site value, then to the built-in default, then to defaultValue.
	 */
	public static String getProperty(String key, String defaultValue) {
		return user.getProperty(key, defaultValue);
	}

	public static void setProperty(String key, String value) {
		user.setProperty(key, value);
	}

	public static boolean getEnableProxySettings() {
		// Any text other than "true", ignoring case, gives false.
		return Boolean.valueOf(user.getProperty(EnableProxy_K, "false")).booleanValue();
	}

	/** The URL of the font server, or an empty string. */
	public static String getAcrobatFontsSource() {
		return user.getProperty(FontsSource_K, "");
	}

	public static void setAcrobatFontsSource(String source) {
		user.setProperty(FontsSource_K, source);
	}

	/** The URLs opened last, the newest first. */
	public static Vector getHistory() {
		return history;
	}

	public static void addToHistory(String url) {
		// Removing first moves a reopened URL to the front instead of listing it twice. The list
		// keeps at most 10 entries.
		history.removeElement(url);
		history.insertElementAt(url, 0);
		if (history.size() > kHistorySize)
			history.setSize(kHistorySize);
	}

	/**
	 * Shows the preferences dialog; OK saves what it set.
	 */
	public static void handlePrefsDialog(AcroViewContext context, Transaction transaction) throws Exception {
		PrefsDialog dialog = new PrefsDialog(context);
		dialog.show(transaction);
		if (!dialog.didUserCancel())
			save();
	}

	/**
	 * Writes the user's own preferences (those that differ from the defaults) to the
	 * preferences file.
	 */
	public static synchronized void save() throws Exception {
		remember();
		Properties all = new Properties();
		// putAll copies only user's own entries, not the site or default values behind them, so
		// the file holds just the user's differences.
		all.putAll(user);
		// Indexes run from 0 in history order, newest first.
		for (int i = 0; i < history.size(); i++)
			all.setProperty(History_K + i, (String) history.elementAt(i));
		OutputStream out = new FileOutputStream(getPrefsFile());
		try {
			all.store(out, "viewer preferences");
		} finally {
			out.close();
		}
	}

	/** The values in force, as text. */
	private static Properties current() {
		Properties p = new Properties();
		try {
			for (int i = 0; i < keys.length; i++) {
				Object value = ReaderPrefs.class.getField("f" + keys[i]).get(null);
				if (value instanceof VZoomValueSpec) {
					ZoomValueSpec spec = ((VZoomValueSpec) value).zoomValueSpecValue(null);
					// Stored as the zoom type, a space, then the level; applyAll splits the text
					// at the first space.
					value = spec.zoomType + " " + spec.zoomLevel;
				} else if (value instanceof VString)
					value = ((VString) value).stringValue(null);
				else if (value instanceof VBoolean)
					value = Boolean.valueOf(((VBoolean) value).booleanValue(null));
				else if (value instanceof VInt)
					value = Integer.valueOf(((VInt) value).intValue(null));
				else if (value instanceof VDouble)
					value = Double.valueOf(((VDouble) value).doubleValue(null));
				// Plain String and boolean fields pass through as they are, and String.valueOf
				// gives "true" or "false" for a Boolean.
				if (value != null)
					p.setProperty(keys[i], String.valueOf(value));
			}
		} catch (Exception e) {
			// Thrown unchecked. When this runs during class initialisation, the class fails to
			// load.
			throw new RuntimeException(e);
		}
		return p;
	}

	/**
	 * Sets every preference but the site preferences URL from the properties; a value that does
	 * not parse is left alone.
	 */
	private static void applyAll(Properties p) {
		// All changes go into one transaction, finished once at the end.
		Transaction t = new Transaction();
		for (int i = 0; i < keys.length; i++) {
			String text = p.getProperty(keys[i]);
			// The site preferences URL is set only from the user's file in initialize. A value for
			// it in the site file never changes where site values come from.
			if (text == null || keys[i].equals("SitePrefsURL"))
				continue;
			try {
				Field field = ReaderPrefs.class.getField("f" + keys[i]);
				Object value = field.get(null);
				if (value instanceof VZoomValueSpec) {
					// Text with no space gives -1 here, and substring then throws. The catch below
					// logs it and leaves the zoom unchanged.
					int space = text.indexOf(' ');
					((VZoomValueSpec) value).setZoomValueSpecValue(t, new ZoomValueSpec(null,
						text.substring(0, space), Double.parseDouble(text.substring(space + 1))));
				} else if (value instanceof VString)
					((VString) value).setStringValue(t, text);
				else if (value instanceof VBoolean)
					((VBoolean) value).setBooleanValue(t, Boolean.valueOf(text).booleanValue());
				else if (value instanceof VInt)
					((VInt) value).setIntValue(t, Integer.parseInt(text));
				else if (value instanceof VDouble)
					((VDouble) value).setDoubleValue(t, Double.parseDouble(text));
				else if (value instanceof Boolean)
					field.set(null, Boolean.valueOf(text));
				else
					field.set(null, text);
			} catch (Exception e) {
				// A bad value is logged and skipped; the remaining keys are still applied.
				Log.clog("ReaderPrefs: " + keys[i] + "=" + text + ": " + e);
			}
		}
		t.finish();
	}
}
