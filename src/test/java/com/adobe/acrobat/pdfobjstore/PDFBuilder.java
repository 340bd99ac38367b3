package com.adobe.acrobat.pdfobjstore;

import com.adobe.acrobat.file.FileByteArraySourceSpace;
import com.adobe.acrobat.file.VByteArraySource;
import com.adobe.pe.vtypes.VObject;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;

/** Saves a document built by a test and opens it as a store. */
public class PDFBuilder {
	public static PDFObjStore store(PDDocument doc, VObject password) throws Exception {
		// Deleted when the JVM exits.
		File file = File.createTempFile("built", ".pdf");
		file.deleteOnExit();
		doc.save(file);
		// The caller's document is closed here and must not be used again.
		doc.close();
		return new PDFObjStore(new VByteArraySource(FileByteArraySourceSpace.createFileByteArraySource(file.getPath())).getVByteArray(), password);
	}
}
