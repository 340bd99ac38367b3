package com.adobe.pe.util;

import java.io.InputStream;

/**
 * Opens a new stream on the same bytes each time it is asked.
 */
public abstract class StreamFactory {
	/**
	 * Each call opens anew and may throw when the bytes cannot be reached.
	 */
	public abstract InputStream getInputStream() throws Exception;
}
