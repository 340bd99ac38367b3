package com.adobe.acrobat.pdfobjstore.security;

import static org.junit.Assert.*;

import com.adobe.acrobat.pdfobjstore.PDFBuilder;
import com.adobe.acrobat.pdfobjstore.PDFObjStore;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.vtypes.VObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Test;

/** The password loop of the viewer: no password, a wrong one, the user's, then the owner's. */
public class EncryptionTest {
	@Test
	public void passwordsOpenAndOwnerGrants() throws Exception {
		PDDocument doc = new PDDocument();
		doc.addPage(new PDPage());
		AccessPermission ap = new AccessPermission();
		ap.setCanPrint(false);
		StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", "user", ap);
		policy.setEncryptionKeyLength(128);
		doc.protect(policy);
		VObject password = new VObject(null);
		PDFObjStore store = PDFBuilder.store(doc, password);
		VPDFObjStorePerms vPerms = store.getVPDFObjStorePerms();
		Transaction t = new Transaction();

		assertFalse(vPerms.peObjStorePermsValue(t).canRead());
		assertEquals("Standard", SecurityHandler.getEncryptionMethod(store).stringValue(t));
		password.setObjectValue(t, "wrong");
		assertFalse(vPerms.peObjStorePermsValue(t).canRead());

		password.setObjectValue(t, "user");
		PDFObjStorePerms perms = vPerms.peObjStorePermsValue(t);
		assertTrue(perms.canRead());
		assertEquals("Catalog", store.getRootDict().pdfReferenceValue(t).dictValue(t).get("Type").nameValue(t));
		assertFalse(perms.get("Print"));
		assertTrue(perms.haveOwner());

		assertFalse(SecurityHandler.computePerms("Standard", "user", store, t).get("Print"));
		assertTrue(SecurityHandler.computePerms("Standard", "owner", store, t).get("Print"));
		password.setObjectValue(t, "owner");
		assertTrue(vPerms.peObjStorePermsValue(t).get("Print"));
	}
}
