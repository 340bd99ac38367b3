package com.adobe.acrobat.debug;

import com.adobe.pe.awt.StrobeContainer;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VObserver;
import com.adobe.pe.notify.VStrobe;
import com.adobe.pe.notify.VStrobeAsync;
import com.adobe.pe.util.StreamFactory;
import com.adobe.pe.vtypes.VStreamFactory;

import java.awt.Font;
import java.awt.TextArea;
import java.io.InputStream;

/**
 * Shows the bytes of a stream as text, one byte a character; control characters other than tabs
 * and line ends show as dots. A null stream shows nothing.
 */
class PDFStreamInspector extends TextArea implements VObserver, StrobeContainer {
	private VStreamFactory vStream;
	private VStrobe strobe = new VStrobeAsync(this);

	/** font: the text's font; null gives a monospaced one. */
	PDFStreamInspector(VStreamFactory vStream, Font font) {
		super("", 0, 0, SCROLLBARS_BOTH);
		this.vStream = vStream;
		setEditable(false);
		setFont(font != null ? font : new Font(Font.MONOSPACED, Font.PLAIN, 11));
	}

	public void change(Requester requester) throws Exception {
		StreamFactory sf = vStream.streamFactoryValue(requester);
		if (sf == null) {
			setText("");
			return;
		}
		InputStream in = sf.getInputStream();
		byte[] bytes;
		try {
			// The whole stream is read into memory.
			bytes = in.readAllBytes();
		} finally {
			// The stream is closed even if reading fails.
			in.close();
		}
		// ISO-8859-1 maps each byte to exactly one character, so no byte is lost or merged. CR LF
		// and a lone CR become LF first, so they survive the next step.
		String s = new String(bytes, "ISO-8859-1").replace("\r\n", "\n").replace('\r', '\n');
		// Keeps tab (0x09) and LF (0x0a) and turns every other C0 control and DEL into dots; bytes
		// 0x80 and above stay as they are.
		setText(s.replaceAll("[\\x00-\\x08\\x0b-\\x1f\\x7f]", "."));
	}

	public void setStrobeActive(Transaction transaction, boolean active) {
		strobe.setActive(transaction, active);
	}
}
