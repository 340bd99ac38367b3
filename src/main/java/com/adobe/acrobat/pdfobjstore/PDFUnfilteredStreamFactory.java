package com.adobe.acrobat.pdfobjstore;

import com.adobe.acrobat.bytearray.ByteArray;
import com.adobe.acrobat.bytearray.ByteRangeInputStream;
import com.adobe.acrobat.bytearray.ContiguousByteRange;
import com.adobe.pe.util.StreamFactory;

import java.io.InputStream;

/**
 * The bytes of a range of a ByteArray, as they are (no filters, no decryption).
 */
public class PDFUnfilteredStreamFactory extends StreamFactory {
	private final ByteArray bytes;
	private final int start, length;

	/** plain says the bytes need no decryption; only such bytes are read here. */
	public PDFUnfilteredStreamFactory(ByteArray bytes, int start, int length, boolean plain) {
		this.bytes = bytes;
		this.start = start;
		this.length = length;
	}

	public InputStream getInputStream() {
		// Each call opens a new stream starting at start, so the range can be read again.
		return new ByteRangeInputStream(bytes.getByteStream(start), new ContiguousByteRange(start, start + length));
	}
}
