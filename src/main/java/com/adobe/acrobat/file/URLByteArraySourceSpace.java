package com.adobe.acrobat.file;

import com.adobe.acrobat.bytearray.ByteArray;
import com.adobe.acrobat.bytearray.MemByteArray;

import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes sources that read URLs (http, https, file, ...).
 */
public class URLByteArraySourceSpace {
	public static ByteArraySource createURLByteArraySource(URL url) {
		return createURLByteArraySource(url, null);
	}

	/** An http(s) connection answers the server's demand for a user and password through auth. */
	public static ByteArraySource createURLByteArraySource(final URL url, final Authenticator auth) {
		return new ByteArraySource() {
			public URL getURL() {
				return url;
			}

			public ByteArray getByteArray() throws Exception {
				URLConnection c = url.openConnection();
				// Only an HTTP(S) connection takes the authenticator; for other schemes auth is
				// ignored.
				if (auth != null && c instanceof HttpURLConnection)
					((HttpURLConnection) c).setAuthenticator(auth);
				InputStream in = c.getInputStream();
				try {
					// The whole body is held in memory; the stream is closed even when reading
					// fails.
					return new MemByteArray(in.readAllBytes(), this);
				} finally {
					in.close();
				}
			}
		};
	}
}
