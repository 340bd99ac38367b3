package com.adobe.acrobat.bytearray;

import com.adobe.acrobat.file.ByteArraySource;

import java.io.InputStream;

/**
 * A run of bytes, such as a whole PDF file, that remembers the source it was read from.
 */
public abstract class ByteArray {
	/**
	 * Set by subclasses; null for bytes made in memory.
	 */
	protected ByteArraySource source;

	/**
	 * getByteStream's start runs from 0 up to this.
	 */
	public abstract int getLength();

	/** The bytes from start to the end. */
	public abstract InputStream getByteStream(int start);

	/** Where the bytes came from, or null when they were made in memory. */
	public ByteArraySource getByteArraySource() {
		return source;
	}
}
