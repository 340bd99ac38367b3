package com.adobe.acrobat.pdfobjstore;

import com.adobe.acrobat.bytearray.ByteArray;
import com.adobe.acrobat.bytearray.VByteArray;
import com.adobe.acrobat.pdfobjstore.security.PDFObjStorePerms;
import com.adobe.acrobat.pdfobjstore.security.VPDFObjStorePerms;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.vtypes.VObject;

import java.util.Hashtable;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

/**
 * A PDF document's objects. The PDFBox document is loaded lazily from the bytes with the
 * password (the password as typed); a new password reloads it, and what was read from it is
 * recomputed. References stay the same objects across reloads.
 */
public class PDFObjStore {
	private final VByteArray vBytes;
	private final VObject vPasswordHash;
	/**
	 * Object key to canonical reference; entries are never removed, so a reference stays the same
	 * object for the store's life.
	 */
	private final Hashtable refs = new Hashtable();
	private Hashtable cache;
	/**
	 * Kept so that decRefCount can close the last document loaded.
	 */
	private PDDocument loaded;
	private int refCount;

	private final VObject vDocument = new VObject() {
		protected Object computeObject(Requester r) throws Exception {
			ByteArray bytes = vBytes.byteArrayValue(r);
			Object password = vPasswordHash.objectValue(r);
			// The whole byte array is read from offset 0; a null password becomes the empty
			// string. Any change to the bytes or the password loads the document again.
			loaded = Loader.loadPDF(new RandomAccessReadBuffer(bytes.getByteStream(0)), password == null ? "" : password.toString());
			return loaded;
		}
	};

	/** A document that needs another password gives perms that cannot read; other failures throw. */
	private final VPDFObjStorePerms vPerms = new VPDFObjStorePerms() {
		protected PDFObjStorePerms computePDFObjStorePerms(Requester r) throws Exception {
			try {
				// Only a wrong password is caught here; other load failures propagate to the
				// reader.
				return new PDFObjStorePerms(getPDDocument(r));
			}
			catch (InvalidPasswordException e) {
				return new PDFObjStorePerms(null);
			}
		}
	};

	private final VPDFReference vRoot = new VPDFReference() {
		protected PDFReference computeReference(Requester r) throws Exception {
			// The catalog is wrapped, so an indirect /Root becomes its canonical reference.
			return wrap(getPDDocument(r).getDocument().getTrailer().getItem(COSName.ROOT));
		}
	};

	/** passwordHash null means no password (a settable one is made for later passwords). */
	public PDFObjStore(VByteArray bytes, VObject passwordHash) {
		vBytes = bytes;
		vPasswordHash = passwordHash != null ? passwordHash : new VObject(null);
	}

	/** The loaded document; throws when it cannot be read (InvalidPasswordException: wrong password). */
	public PDDocument getPDDocument(Requester r) throws Exception {
		return (PDDocument) vDocument.objectValue(r);
	}

	/** The canonical reference for the object number. */
	public PDFReference getReference(int objNum, int gen) {
		// The key packs the object number above 16 bits of generation, so generations must stay
		// below 65536. Example: object 12 gen 0 gives 786432.
		Long key = new Long(((long) objNum << 16) | gen);
		PDFReference ref = (PDFReference) refs.get(key);
		// The first request makes the reference; later ones return the same instance, which is why
		// == works.
		if (ref == null)
			refs.put(key, ref = new PDFReference(this, objNum, gen));
		return ref;
	}

	/** A COSObject becomes its canonical reference, anything else a PDFDirectObj. */
	public PDFReference wrap(COSBase base) {
		if (base instanceof COSObject) {
			COSObject o = (COSObject) base;
			return getReference((int) o.getObjectNumber(), o.getGenerationNumber());
		}
		// Direct values get a new wrapper on every call, so they have no identity to compare.
		return new PDFDirectObj(this, base);
	}

	/** The document catalog. */
	public VPDFReference getRootDict() {
		return vRoot;
	}

	public VPDFObjStorePerms getVPDFObjStorePerms() {
		return vPerms;
	}

	public VObject getVPasswordHash() {
		return vPasswordHash;
	}

	public VByteArray getVByteArray() {
		return vBytes;
	}

	/** One more viewer shows this store. */
	public void incRefCount(Transaction t) {
		refCount++;
	}

	/** One viewer less; the document is closed when none is left. */
	public void decRefCount(Transaction t) throws Exception {
		// The document is closed only when the count reaches zero and a document was loaded;
		// clearing loaded keeps it from being closed twice.
		if (--refCount == 0 && loaded != null) {
			loaded.close();
			loaded = null;
		}
	}

	/** A value the model keeps for this store (see PDFReference), or null before putCached. */
	public Object getCached(Object key) {
		return cache == null ? null : cache.get(key);
	}

	/** Keeps value under key for getCached; returns it. */
	public Object putCached(Object key, Object value) {
		// The table is made on the first put.
		if (cache == null)
			cache = new Hashtable();
		cache.put(key, value);
		return value;
	}
}
