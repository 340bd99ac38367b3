/*
 * Wraps a local path in a source whose URL is the file's URI and whose getByteArray reads the
 * whole file from disk into memory on every call.
 */
package com.adobe.acrobat.file;

import com.adobe.acrobat.bytearray.ByteArray;
import com.adobe.acrobat.bytearray.MemByteArray;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/**
 * Makes sources that read local files.
 */
public class FileByteArraySourceSpace {
	public static ByteArraySource createFileByteArraySource(String path) {
		final File file = new File(path);
		return new ByteArraySource() {
			public URL getURL() throws Exception {
				return file.toURI().toURL();
			}

			public ByteArray getByteArray() throws Exception {
				return new MemByteArray(Files.readAllBytes(file.toPath()), this);
			}
		};
	}
}
