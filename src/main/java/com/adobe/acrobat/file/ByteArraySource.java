package com.adobe.acrobat.file;

import com.adobe.acrobat.bytearray.ByteArray;

import java.net.URL;

/**
 * Where a document's bytes come from: a file or a URL. Each getByteArray reads them anew.
 */
public abstract class ByteArraySource {
	/**
	 * Actions resolve relative file names against this URL.
	 */
	public abstract URL getURL() throws Exception;

	public abstract ByteArray getByteArray() throws Exception;
}
