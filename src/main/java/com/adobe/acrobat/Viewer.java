package com.adobe.acrobat;

import com.adobe.acrobat.file.ByteArraySource;
import com.adobe.acrobat.file.FileByteArraySourceSpace;
import com.adobe.acrobat.file.URLByteArraySourceSpace;
import com.adobe.acrobat.gui.AcroViewContext;
import com.adobe.acrobat.gui.ReaderPrefs;
import com.adobe.acrobat.gui.SimpleUIVerb;
import com.adobe.acrobat.gui.ViewerFrame;
import com.adobe.acrobat.util.FontCache;
import com.adobe.acrobat.util.FontCacheMapper;
import com.adobe.acrobat.util.Log;
import com.adobe.pe.notify.Transaction;

import java.awt.EventQueue;
import java.awt.Window;
import java.net.URL;
import java.util.Vector;

/**
 * The viewer's start: a window on the PDF file or URL given as argument, or an empty one. It
 * keeps the list of viewer windows and ends the program when the last one closes.
 */
public class Viewer {
	/**
	 * The open viewer windows; the program ends when this list empties.
	 */
	private static Vector windows = new Vector();

	public static void main(final String[] args) throws Exception {
		// The set-up runs on the event thread, and main waits until the first window has been
		// opened or has failed.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				FontCacheMapper.install();
				FontCache.getTheFontCache().buildCache(false);
				// Only the first argument is used; any others are ignored.
				ViewerFrame frame = open(args.length > 0 ? args[0] : null);
				if (frame != null)
					FontCache.getTheFontCache().setReporterFrame(frame);
			}
		});
	}

	/**
	 * Opens a viewer window on a file path or URL (null: none), in a transaction of its own.
	 */
	static ViewerFrame open(String document) {
		// The preferences are loaded before fShowOpenDialogOnStartup is read below.
		ReaderPrefs.initialize();
		Transaction transaction = new Transaction();
		AcroViewContext context = null;
		try {
			context = new AcroViewContext(transaction);
			transaction.begin(context);
			ViewerFrame frame = new ViewerFrame(context, transaction);
			frame.setVisible(true);
			if (document != null) {
				ByteArraySource source = document.indexOf("://") > 0
					? URLByteArraySourceSpace.createURLByteArraySource(new URL(document))
					: FileByteArraySourceSpace.createFileByteArraySource(document);
				context.setByteArraySource(transaction, source);
			} else if (ReaderPrefs.fShowOpenDialogOnStartup.booleanValue(transaction))
				SimpleUIVerb.openFileWithUI(transaction, context);
			transaction.finish();
			return frame;
		} catch (Exception e) {
			// The error is logged here only when the context could not be made; otherwise it goes
			// only to abort.
			if (context == null)
				Log.logStackTrace(e);
			transaction.abort(e);
			return null;
		}
	}

	public static void registerViewerWindow(Window window) {
		windows.addElement(window);
	}

	/**
	 * Forgets a closed window; after the last, saves the preferences and the font cache and ends
	 * the program.
	 */
	public static void unregisterViewerWindow(Window window) {
		windows.removeElement(window);
		// Unregistering a window that was never registered still exits if the list is already
		// empty.
		if (windows.isEmpty()) {
			try {
				ReaderPrefs.save();
				FontCache.getTheFontCache().save();
			} catch (Exception e) {
				Log.logStackTrace(e);
			}
			// Exits even when saving failed.
			System.exit(0);
		}
	}
}
