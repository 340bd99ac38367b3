/*
 * Handles a file attachment annotation on a page: it highlights while pressed, shows the attached
 * file's name as status text, and opens the embedded file when the mouse is released inside its
 * bounds. The mouse callbacks set vHilite, which VFileAnnotPainting reads to draw the plain or
 * highlighted look. On a release inside the bounds, perform follows the annotation's FS, EF and F
 * entries to the embedded stream. For a PDF subtype it loads the bytes into memory and opens them
 * in a new viewer window; other subtypes are not opened.
 */
package com.adobe.acrobat.gui;

import com.adobe.acrobat.bytearray.ByteArray;
import com.adobe.acrobat.bytearray.MemByteArray;
import com.adobe.acrobat.file.ByteArraySource;
import com.adobe.acrobat.pdfobjstore.PDFDict;
import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.pe.awt.MouseTransactionClient;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.painting.Painting;
import com.adobe.pe.painting.VPainting;
import com.adobe.pe.util.StreamFactory;
import com.adobe.pe.vtypes.VBoolean;
import com.adobe.pe.vtypes.VString;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.net.URL;

/**
 * Represents an FileAnnot <--> toolkit coherency adapter and provides access
 * to cursor, status, and painting resources.
 *
 * @see AnnotView
 */

class FileAnnotView extends AnnotView implements MouseTransactionClient {
    private VString statusVString;
	private static final String FS_K = "FS";
	private static final String F_K = "F";

	private VPainting    			vPainting             = null;

	/**
	 * True while the button is held down over the annotation; the painting reads it to choose the
	 * highlighted look.
	 */
	VBoolean vHilite =            new VBoolean(false);

	/**
	 * parameterized constructor.
	 *
	 * @param page      the page
	 * @param subtype   the subtype of the annot
	 * @param annotRef  the reference to the annot dictionary
	 */

	FileAnnotView(VisiblePage page, String subtype, PDFReference annotRef, Requester requester) throws Exception {
		super(page, subtype, annotRef, requester);
	}

	/**
	 * @return A Cursor Object
	 */

	public Cursor getCursor(Requester requester) throws Exception {
        return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	}

	/**
	 * @return the status dependency.
	 */

	 public VString getStatusVString() {
     // A cached status string is dropped and rebuilt when its value is null or fails to compute;
     // the empty string given for a missing FS entry is kept.
     if (statusVString!=null) {
               try {
                         if (statusVString.stringValue(null) == null)
                                  statusVString = null;
               } catch (Exception  e) {
                        statusVString = null;
               }
     }
     if (statusVString==null)
     	 statusVString = new VFileAnnotStatusString();
     return statusVString;
	 }

	/**
	 * @return the painting dependency.
	 */

	public VPainting getVPainting() {
		if (vPainting==null)
			vPainting             = new VFileAnnotPainting();
		return vPainting;
	}

	public void mouseAborted(Transaction transaction) throws Exception {

		vHilite.setBooleanValue(transaction, false);
	}

	/**
	 * @param transaction
	 * @param point
	 * sets the button state depending on if we are within the bounds of the activation.
	 */



	public void mouseDragged(Transaction transaction, Point point) throws Exception
	{
		Rectangle rr = getVBounds().rectangleValue(transaction);
		// The highlight follows whether the pointer is inside the bounds: dragging out clears it,
		// and dragging back sets it again.
		vHilite.setBooleanValue(transaction,rr.contains(point));
		transaction.notifyStrobes();
	}

 	public boolean mouseHover(Requester requester, Point pt) throws Exception {
 		return true;
	}

	public void mousePressed(Transaction transaction, MouseEvent e) throws Exception
	{
		vHilite.setBooleanValue(transaction, true);
	}

	/**
	 * @param transaction
	 * @param point
	 * Performs action when mouse is inside the activation.
	 */

	public void mouseReleased(Transaction transaction, Point point) throws Exception
	{
		vHilite.setBooleanValue(transaction, false);
		Rectangle rr = getVBounds().rectangleValue(transaction);
		// Releasing outside the bounds only clears the highlight, so a press can be cancelled by
		// dragging off the annotation.
		if (rr.contains(point))
		{
			perform(transaction);
		}
	}

	private void perform(Transaction transaction) throws Exception {
		// Each lookup expects the entry to exist: FS must be a file specification with an EF
		// dictionary whose F entry is the embedded stream.
		PDFDict d = annotRef.dictValue(transaction);
		PDFDict FS_d = d.get(FS_K).dictValue(transaction);
        PDFDict EF = FS_d.get("EF").dictValue(transaction);
        PDFDict F = EF.get(F_K).dictValue(transaction);
        String type = F.get("Subtype").stringValue(transaction);


		FS_d.get(F_K).stringValue(transaction);
		PDFReference pr = EF.get(F_K).pdfReferenceValue(transaction);
		StreamFactory sf = pr.getFilteredVStreamFactory().streamFactoryValue(transaction);

		if (sf == null)  throw new Exception("Unable to create a filtered stream");

		sf.getInputStream().close();
		// Only attachments whose Subtype is application/pdf are opened; other subtypes end here
		// with no effect.
		if (type.equals("application/pdf"))
		{
			// the embedded file's bytes, in a new viewer window
			final byte[] bytes;
			InputStream in = sf.getInputStream();
			try {
				// Reads the whole stream into memory because the new document is built from a byte
				// array; the finally block closes the stream even if reading fails.
				bytes = in.readAllBytes();
			} finally {
				in.close();
			}
			// The source has no URL, and each getByteArray call wraps the same bytes.
			ByteArraySource bas = new ByteArraySource() {
				public URL getURL() {
					return null;
				}

				public ByteArray getByteArray() {
					return new MemByteArray(bytes, this);
				}
			};
			ViewerFrame.open(transaction, bas);
		}
	}

	public MouseTransactionClient wantsMouseTransactionControl(Transaction
			transaction, MouseEvent e)
	{
		// Takes control of every mouse transaction offered to this annotation, whatever the event.
		return this;
	}

    class VFileAnnotPainting extends VPainting {
		public Painting computePainting(Requester requester) throws Exception {
			boolean hilite = vHilite.booleanValue(requester);
			return createPainting(requester, hilite);
		}
    }

    class VFileAnnotStatusString extends VString {
        protected final String computeString(Requester requester) throws Exception
        {
            PDFDict pl = annotRef.dictValue(requester);

        	createActionParamsDictionary(requester);

        	// Shows the F entry of the file specification; without FS the status text is empty.
        	if (pl.hasKey(FS_K)) {
				PDFDict FS = pl.get(FS_K).dictValue(requester);
				String path = FS.get(F_K).stringValue(requester);
				return "Open file: "+path;
			}
            else
                return "";
        }
    }


}
