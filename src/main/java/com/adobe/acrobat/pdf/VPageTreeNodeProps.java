package com.adobe.acrobat.pdf;

import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.pe.notify.Requester;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * Where a page dictionary sits in its document's page tree.
 */
public class VPageTreeNodeProps {
	private final PDFReference ref;

	private VPageTreeNodeProps(PDFReference ref) {
		this.ref = ref;
	}

	public static VPageTreeNodeProps getVPageTreeNodeProps(PDFReference ref) {
		// Not cached; each call wraps the reference anew.
		return new VPageTreeNodeProps(ref);
	}

	/** True for a page (a leaf) of the document's page tree. */
	public boolean isPage(Requester r) throws Exception {
		return numPagesBefore(r) >= 0;
	}

	/** The page's number from 0 (the pages before it in the tree), or -1 when it is no page of the tree. */
	public int numPagesBefore(Requester r) throws Exception {
		COSBase c = ref.getCOS(r);
		// A reference to anything but a dictionary, or to nothing, is no page.
		if (!(c instanceof COSDictionary))
			return -1;
		// A node of the tree that is not a leaf, such as a /Pages node, is not found and gives -1.
		return ref.getObjStore().getPDDocument(r).getPages().indexOf(new PDPage((COSDictionary) c));
	}
}
