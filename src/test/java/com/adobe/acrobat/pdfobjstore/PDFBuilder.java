package com.adobe.acrobat.pdfobjstore;

import com.adobe.acrobat.bytearray.MemByteArray;
import com.adobe.acrobat.bytearray.VByteArray;
import com.adobe.pe.vtypes.VObject;

import java.io.ByteArrayOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;

/** Saves a document built by a test and opens it as a store. */
public class PDFBuilder {
	public static PDFObjStore store(PDDocument doc, VObject password) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);
		doc.close();
		return new PDFObjStore(new VByteArray(new MemByteArray(out.toByteArray())), password);
	}
}
