package com.adobe.acrobat.pdfobjstore.security;

import com.adobe.acrobat.pdfobjstore.PDFObjStore;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.vtypes.VString;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.encryption.PDEncryption;

/**
 * Encryption of a store's document; PDFBox checks the passwords.
 */
public class SecurityHandler {
	/** The security handler's name ("Standard"), or null for a document that is not encrypted. */
	public static VString getEncryptionMethod(final PDFObjStore store) {
		return new VString() {
			protected String computeString(Requester r) throws Exception {
				try {
					// getEncryption is null for a document that is not encrypted.
					PDEncryption e = store.getPDDocument(r).getEncryption();
					return e == null ? null : e.getFilter();
				}
				catch (InvalidPasswordException e) {
					// only PDFBox's standard (password) handler asks for a password
					return "Standard";
				}
			}
		};
	}

	/** What the password would allow, without changing the store's own password. */
	public static PDFObjStorePerms computePerms(String method, Object passwordHash, PDFObjStore store, Requester r) throws Exception {
		// The bytes are loaded into a new PDDocument, so the store's own document and password are
		// left as they are.
		RandomAccessReadBuffer in = new RandomAccessReadBuffer(store.getVByteArray().byteArrayValue(r).getByteStream(0));
		try {
			// A null hash tries the empty password.
			PDDocument doc = Loader.loadPDF(in, passwordHash == null ? "" : passwordHash.toString());
			try {
				// doc is closed only after PDFObjStorePerms has taken its permission object.
				return new PDFObjStorePerms(doc);
			} finally {
				doc.close();
			}
		}
		catch (InvalidPasswordException e) {
			// A wrong password gives perms that read nothing instead of an exception. Other load
			// errors are thrown.
			return new PDFObjStorePerms(null);
		}
	}
}
