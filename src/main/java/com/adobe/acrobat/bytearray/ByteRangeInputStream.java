package com.adobe.acrobat.bytearray;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the bytes of a range from a stream that is already at the range's start, then ends.
 */
public class ByteRangeInputStream extends FilterInputStream {
	private int left;

	public ByteRangeInputStream(InputStream in, ContiguousByteRange range) {
		super(in);
		// The number of bytes to pass on, e.g. range 10..25 gives 15; this class does not seek to
		// the start.
		left = range.getEnd() - range.getStart();
	}

	public int read() throws IOException {
		if (left <= 0)
			return -1;
		int c = in.read();
		// End of stream leaves the count as it is.
		if (c >= 0)
			left--;
		return c;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (left <= 0)
			return -1;
		// Never asks for more than is left, so nothing past the range is read from the underlying
		// stream.
		int n = in.read(b, off, Math.min(len, left));
		if (n > 0)
			left -= n;
		return n;
	}
}
