/*
 * Holds a whole byte array in memory and hands out streams that start at any offset, keeping the
 * source the bytes were read from.
 */
package com.adobe.acrobat.bytearray;

import com.adobe.acrobat.file.ByteArraySource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A ByteArray held in memory.
 */
public class MemByteArray extends ByteArray {
	private final byte[] bytes;

	public MemByteArray(byte[] bytes) {
		this(bytes, null);
	}

	public MemByteArray(byte[] bytes, ByteArraySource source) {
		this.bytes = bytes;
		this.source = source;
	}

	public int getLength() {
		return bytes.length;
	}

	/**
	 * The stream reads from the kept array, which is not copied, and runs to its end; a start
	 * equal to the length gives an empty stream.
	 */
	public InputStream getByteStream(int start) {
		return new ByteArrayInputStream(bytes, start, bytes.length - start);
	}
}
