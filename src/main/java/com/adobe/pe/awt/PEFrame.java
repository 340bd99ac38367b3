package com.adobe.pe.awt;

import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.Transactor;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A frame with the viewer's look. Once open it lays out its contents and switches on their
 * strobes; once closed it switches them off. With disposeOnClose, closing the window disposes
 * of it.
 */
public class PEFrame extends Frame {
	public PEFrame(String title, final boolean disposeOnClose) {
		super(title);
		setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// Layout comes first; switching the strobes on then calls each observer once.
				validate();
				setStrobesActive(true);
			}

			public void windowClosing(WindowEvent e) {
				// Without disposeOnClose, closing does nothing here. windowClosed, and so the
				// strobes' switch-off, follows only a dispose.
				if (disposeOnClose)
					dispose();
			}

			public void windowClosed(WindowEvent e) {
				setStrobesActive(false);
			}
		});
	}

	private void setStrobesActive(final boolean active) {
		// The change runs as its own transaction.
		new Transactor() {
			protected void buildChanges(Transaction transaction) {
				StrobeUtils.setAllStrobesActive(transaction, PEFrame.this, active);
			}
		}.execute(null);
	}
}
