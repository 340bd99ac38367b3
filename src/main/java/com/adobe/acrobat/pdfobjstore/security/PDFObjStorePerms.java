package com.adobe.acrobat.pdfobjstore.security;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;

/**
 * What the password given to a document allows. Keys for get: "Print", "Copy" (extract text
 * and images), "Modify", "Annotate".
 */
public class PDFObjStorePerms {
	private final AccessPermission perms;
	private final boolean encrypted;

	/** doc null: the document cannot be read with the password given. */
	public PDFObjStorePerms(PDDocument doc) {
		// perms is null only when no document was given; canRead and get both rely on that.
		perms = doc == null ? null : doc.getCurrentAccessPermission();
		encrypted = doc == null || doc.isEncrypted();
	}

	public boolean canRead() {
		return perms != null;
	}

	/** True when the document has an owner password, which grants every permission. */
	public boolean haveOwner() {
		return encrypted;
	}

	public boolean get(String key) {
		if (perms == null)
			return false;
		// An unreadable document returns false before the key is looked at, so an unknown key
		// throws only when perms exist. A null key throws NullPointerException.
		if (key.equals("Print"))
			return perms.canPrint();
		if (key.equals("Copy"))
			return perms.canExtractContent();
		if (key.equals("Modify"))
			return perms.canModify();
		if (key.equals("Annotate"))
			return perms.canModifyAnnotations();
		throw new IllegalArgumentException("unknown permission " + key);
	}
}
