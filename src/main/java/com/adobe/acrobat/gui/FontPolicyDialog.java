package com.adobe.acrobat.gui;

import com.adobe.acrobat.util.FontCache;
import com.adobe.acrobat.util.Util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * The font policy dialog of the Local Fonts tab. It edits the font cache's search folders and
 * ignored file extensions (';'-separated), rebuilds the cache showing its progress, and deletes
 * the fonts downloaded from the font server. The constructor shows it, modal.
 */
public class FontPolicyDialog extends Dialog implements ActionListener, FontCache.FontCacheListener {
	private final TextField dirs = new TextField(cache().getSearchDirs(), 50);
	private final TextField exts = new TextField(cache().getFontIgnoreFileExtensionList(), 50);
	private final Label status = new Label();
	/**
	 * Must be declared before the buttons: field initializers run in order, and button() adds each
	 * one to this panel. Buttons appear in declaration order.
	 */
	private final Panel buttons = new Panel(new FlowLayout(FlowLayout.RIGHT));
	private final Button rebuild = button("FontPolicy:Rebuild");
	private final Button clear = button("FontPolicy:ClearDownloaded");
	private final Button ok = button("FontPolicy:OK");
	private final Button cancel = button("FontPolicy:Cancel");

	public FontPolicyDialog(Frame parent) {
		super(parent, Util.getDialogString("FontPolicy:Title"), true);
		setLayout(new BorderLayout(5, 5));
		Panel fields = new Panel(new GridLayout(0, 1, 2, 2));
		fields.add(new Label(Util.getDialogString("FontPolicy:SearchDirs")));
		fields.add(dirs);
		fields.add(new Label(Util.getDialogString("FontPolicy:IgnoreExtensions")));
		fields.add(exts);
		fields.add(status);
		add(fields, "Center");
		add(buttons, "South");
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		// Removed again in close(). Every way the dialog ends goes through close().
		cache().addFontCacheListener(this);
		pack();
		setLocationRelativeTo(parent);
		// Modal, so the constructor returns only once the dialog is disposed.
		setVisible(true);
	}

	/** The shared cache, asked each time: loading its snapshot replaces the instance. */
	private static FontCache cache() {
		return FontCache.getTheFontCache();
	}

	private Button button(String key) {
		Button b = new Button(Util.getDialogString(key));
		b.addActionListener(this);
		buttons.add(b);
		return b;
	}

	public void actionPerformed(ActionEvent e) {
		Object s = e.getSource();
		if (s == clear) {
			cache().clearCachedAcrobatFonts();
			status.setText(Util.getDialogString("FontPolicy:Cleared"));
		} else if (s == rebuild || s == ok) {
			String d = dirs.getText().trim();
			// the cache compares lowercased file names with these
			String x = exts.getText().trim().toLowerCase();
			// Bad folders are reported and nothing is saved. Even OK leaves the dialog open.
			Vector bad = cache().areSearchDirsValid(d);
			if (!bad.isEmpty()) {
				status.setText(Util.getDialogString("FontPolicy:BadDirs", Util.join("; ", bad.toArray())));
				return;
			}
			// Compared before the setters below overwrite the old values.
			boolean changed = !d.equals(cache().getSearchDirs())
				|| !x.equals(cache().getFontIgnoreFileExtensionList());
			cache().setSearchDirs(d);
			cache().setFontIgnoreFileExtensions(x);
			// also kept in the preferences, which the cache reads when it has no snapshot
			ReaderPrefs.setProperty("com.adobe.acrobat.util.fontDirectories", d);
			ReaderPrefs.setProperty("com.adobe.acrobat.util.fontIgnoreExtensions", x);
			// OK with unchanged values skips the rebuild. Rebuild always rebuilds.
			if (changed || s == rebuild) {
				// a rebuild keeps the files it knows: forget them, so removed folders and newly
				// ignored files drop out
				cache().getLocalFonts().clear();
				cache().buildCache(true);
			}
			if (s == ok)
				close();
		} else if (s == cancel) {
			close();
		}
	}

	private void close() {
		cache().removeFontCacheListener(this);
		dispose();
	}

	// The cache reports from its builder thread.
	public void statusUpdate(FontCache.FontCacheEvent e) {
		showStatus(e.getText());
	}

	public void updateEnded(FontCache.FontCacheEvent e) {
		showStatus(Util.getDialogString("FontPolicy:Done"));
	}

	private void showStatus(String text) {
		// The builder thread calls this, so the label is updated on the event dispatch thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				status.setText(text);
			}
		});
	}
}
