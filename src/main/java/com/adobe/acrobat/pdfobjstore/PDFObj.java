package com.adobe.acrobat.pdfobjstore;

import com.adobe.pe.notify.Requester;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSString;

/**
 * A PDF object of a store. type() codes: 0 null, 1 boolean, 2 integer, 3 real, 4 string,
 * 5 name, 6 dictionary (or stream), 7 array. A value read as the wrong type throws.
 */
public abstract class PDFObj {
	protected final PDFObjStore store;

	PDFObj(PDFObjStore store) {
		this.store = store;
	}

	/** The resolved direct value (COSDictionary, COSStream, COSArray, COSName, ...), or null. */
	public abstract COSBase getCOS(Requester r) throws Exception;

	public abstract PDFReference pdfReferenceValue(Requester r) throws Exception;

	public int type(Requester r) throws Exception {
		COSBase c = getCOS(r);
		// COSInteger is tested before COSFloat. A stream, being a COSDictionary, is 6. Null and
		// any other COS type give 0.
		return c instanceof COSBoolean ? 1 : c instanceof COSInteger ? 2 : c instanceof COSFloat ? 3
			: c instanceof COSString ? 4 : c instanceof COSName ? 5 : c instanceof COSDictionary ? 6
			: c instanceof COSArray ? 7 : 0;
	}

	public String nameValue(Requester r) throws Exception {
		return ((COSName) as(r, COSName.class, "name")).getName();
	}

	/** A string's text; a name gives its name. */
	public String stringValue(Requester r) throws Exception {
		COSBase c = getCOS(r);
		// A name is accepted where a string is asked for.
		if (c instanceof COSName)
			return ((COSName) c).getName();
		return ((COSString) as(r, COSString.class, "string")).getString();
	}

	public float floatValue(Requester r) throws Exception {
		return ((COSNumber) as(r, COSNumber.class, "number")).floatValue();
	}

	public int intValue(Requester r) throws Exception {
		return ((COSNumber) as(r, COSNumber.class, "number")).intValue();
	}

	public boolean booleanValue(Requester r) throws Exception {
		return ((COSBoolean) as(r, COSBoolean.class, "boolean")).getValue();
	}

	public PDFDict dictValue(Requester r) throws Exception {
		return new PDFDict(store, (COSDictionary) as(r, COSDictionary.class, "dictionary"));
	}

	public PDFArray arrayValue(Requester r) throws Exception {
		return new PDFArray(store, (COSArray) as(r, COSArray.class, "array"));
	}

	private COSBase as(Requester r, Class cls, String what) throws Exception {
		COSBase c = getCOS(r);
		// Every typed getter goes through here, so the wrong type throws instead of failing on a
		// cast.
		if (!cls.isInstance(c))
			throw new Exception("PDF object is not a " + what + ": " + c);
		return c;
	}

	/** A COSObject becomes its store's reference; anything else a direct object. */
	static PDFReference wrap(PDFObjStore store, COSBase base) {
		// With a store, an indirect object becomes its canonical reference and follows reloads.
		if (store != null)
			return store.wrap(base);
		// Without a store, an indirect object is dereferenced now, so the wrapper keeps the value
		// from wrap time.
		return new PDFDirectObj(null, base instanceof COSObject ? ((COSObject) base).getObject() : base);
	}
}
