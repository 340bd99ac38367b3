/*
 * Shows a PDF text-note annotation on a page and opens its text in a pop-up note window. When the
 * annotation dictionary has no "AP" entry, a built-in note icon is drawn from a content stream
 * tinted with the note's colour. Without a "Popup" entry, the bounds are forced to the icon size
 * in device space, and user-space bounds are derived back from them. Mouse presses set a highlight
 * flag that drives the painting. A release inside the bounds lazily builds a NotesFrame from the
 * "T" and "Contents" entries, then toggles whether it is shown. Closing the window, or the view
 * becoming invisible, hides or disposes it.
 */
package com.adobe.acrobat.gui;

import com.adobe.acrobat.bytearray.ByteArray;
import com.adobe.acrobat.bytearray.MemByteArray;
import com.adobe.acrobat.page.ContentArray;
import com.adobe.acrobat.pdf.AppearancePainting;
import com.adobe.acrobat.pdf.VAnnotBoundingBox;
import com.adobe.acrobat.pdf.VPDFColorValue;
import com.adobe.acrobat.pdfobjstore.PDFArray;
import com.adobe.acrobat.pdfobjstore.PDFDict;
import com.adobe.acrobat.pdfobjstore.PDFDirectObj;
import com.adobe.acrobat.pdfobjstore.PDFObj;
import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.acrobat.pdfobjstore.PDFUnfilteredStreamFactory;
import com.adobe.acrobat.sidecar.AffineException;
import com.adobe.acrobat.sidecar.AffineTransform;
import com.adobe.acrobat.sidecar.FloatPoint;
import com.adobe.acrobat.sidecar.FloatRect;
import com.adobe.acrobat.util.Util;
import com.adobe.pe.awt.MouseTransactionClient;
import com.adobe.pe.awt.VRectangle;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.painting.Painting;
import com.adobe.pe.painting.VPainting;
import com.adobe.pe.util.PEUtil;
import com.adobe.pe.vtypes.VBoolean;
import com.adobe.pe.vtypes.VString;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class NotesAnnotView extends AnnotView implements MouseTransactionClient {

    /**
     * True while a press is in progress and the pointer is inside the bounds. VNotesAnnotPainting
     * reads it to choose the highlighted painting.
     */
    VBoolean vHilite = new VBoolean(false);
    private static final Rectangle defaultTextRect = new Rectangle(0,0,20,24);
    private static final String A_K = "A";
    private static final String C_K = "C";
    private static final String Dest_K = "Dest";
    /**
     * Captured once in the constructor from the "AP" and "Popup" keys, and not refreshed if the
     * dictionary later changes.
     */
    boolean hasAppearances;
    boolean hasPopup;
    private static final String Popup_K = "Popup";
    /**
     * Created on the first perform. finalize and isInvisible dispose it and set it to null, so the
     * next perform rebuilds it from the dictionary.
     */
    private NotesFrame frame;
    private VString statusVString;

    /**
     * PDF content operators for the icon's back shape. The fill colour's three RGB operands are
     * spliced in between this string and defaultTextAppearance2, whose leading " rg" consumes
     * them.
     */
    private static final String defaultTextAppearance1 = "q 0.5 g 0.75 G 0 i "+
    "4 M "+
    "2.0938 18.2158 m "+
    "2.0938 0.5 l "+
    "12.0962 0.5 l "+
    "17.1577 5.5615 l "+
    "17.1577 18.2158 l "+
    "2.0938 18.2158 l h B ";

    private static final String defaultTextAppearance2 = " rg "+
    "0 G "+
    "0.5 19.8096 m "+
    "0.5 2.0938 l "+
    "10.5024 2.0938 l "+
    "15.564 7.1553 l "+
    "15.564 19.8096 l "+
    "0.5 19.8096 l "+
    "h B "+
    "10.46 2.1338 m "+
    "10.46 7.167 l "+
    "15.5225 7.208 l "+
    "S "+
    "4.0537 15.9824 m "+
    "12.0537 15.9824 l "+
    "S "+
    "4.0537 12.9824 m "+
    "12.0537 12.9824 l "+
    "S "+
    "4.0537 9.9824 m "+
    "8.9912 9.9824 l "+
    "S "+
    "Q";

    NotesAnnotView(VisiblePage vp, String key, PDFReference annotRef, Requester req) throws Exception
    {
        super(vp, key, annotRef, req);
        PDFDict annotDict = annotRef.dictValue(req);
        hasAppearances = annotDict.hasKey("AP");
        hasPopup = annotDict.hasKey(Popup_K);
    }
    
    
    /**
     * Keeps the origin computed by the superclass. Without a popup, it replaces the size with the
     * icon rectangle plus one pixel, so 20x24 becomes 21x25.
     */
    protected Rectangle annotBoundsDeviceSpace(Requester req) throws Exception {
        Rectangle rt = super.annotBoundsDeviceSpace(req);
        if(!hasPopup)
        {
            rt.width = defaultTextRect.width + 1;
            rt.height = defaultTextRect.height + 1;
        }
        return rt;
    }
    
    /**
     * Without a popup, the user-space rectangle is the fixed-size device rectangle mapped back
     * through the inverse annotation transform. The icon therefore keeps its pixel size at any
     * zoom.
     */
    protected FloatRect annotBoundsUserSpace(Requester req) throws Exception {
        FloatRect rt;
        if(hasPopup)
			rt = super.annotBoundsUserSpace(req);
		else {
		    AffineTransform inverseATM = annotTransform(req).getInverse();
			rt = new FloatRect(annotBoundsDeviceSpace(req)).transformRect(inverseATM);
		}
        return rt;
    }
    
    protected Painting createAppearancePainting(Requester req, String hi) throws Exception
	{
        if(hasAppearances)
            return super.createAppearancePainting(req, hi);
		else
			return defaultNoteAppearance(req);
	}

	/**
	 * Builds an appearance from the constant strings and wraps it in a stream with an empty
	 * dictionary. It is painted with an identity form matrix over the bbox (0,0,20,24). For yellow
	 * (255,255,0), the spliced operands read "1.0 1.0 0.0".
	 */
	private Painting defaultNoteAppearance(Requester req) throws Exception
	{
	    Color C = highlightColor(req);
		String nAP = defaultTextAppearance1 + ((double)C.getRed()) / 255.0 + " " + ((double)C.getGreen()) / 255.0 + " " + ((double)C.getBlue()) / 255.0 + defaultTextAppearance2;
		ByteArray bA = new MemByteArray(Util.rawBytesFromString(nAP));
		PDFUnfilteredStreamFactory sF = new PDFUnfilteredStreamFactory(bA, 0, bA.getLength(), true);
		
		String [] ka = new String[0];
		PDFObj [] va = new PDFObj[0];
		PDFDict aDict = new PDFDict(ka, va);
		PDFDirectObj aObj = new PDFDirectObj(null, aDict);
		ContentArray cA = new ContentArray(aObj, sF, null);
		
		FloatRect boundsUS = annotBoundsUserSpace(req);
		AffineTransform annotTM = annotTransform(req);
		AffineTransform i = AffineTransform.getIdentityMatrix();
		FloatRect bBox = new FloatRect(defaultTextRect);
		return new AppearancePainting(annotTM, boundsUS, cA, i, bBox, req);
	}

    public synchronized void finalize() throws Exception {
        if(frame != null) {
            frame.dispose();
  		    frame = null;
  		}
    }
    
    public Cursor getCursor(Requester req) throws Exception 
    {
        return Cursor.getDefaultCursor();
    }
    
    /**
     * Without appearances, the result is true exactly when mask shares a bit with 0x18. For
     * example, 0x08 gives true and 0x02 gives false.
     */
    protected boolean getFlag(int mask, Requester req) throws Exception
    {
        boolean rt;
        if(hasAppearances)
            rt = super.getFlag(mask, req);
		else
		    rt = (mask & 0x18) != 0 ? true: false;
		return rt;
    }
    
    /**
     * Recomputed from the "T" entry of the annotation dictionary each time the value is evaluated.
     */
    class VNotesAnnotStatusString extends VString
    {
        protected final String computeString (Requester req) throws Exception
        {
            PDFDict annotDict = annotRef.dictValue(req);
            return annotDict.get("T").stringValue(req);
        }
    }

    class VNotesAnnotDeviceRect extends VRectangle
    {
        protected final Rectangle computeRectangle(Requester req) throws Exception
        {
            return annotBoundsDeviceSpace(req);
        }
    }

    /**
     * Passes the current vHilite value, read through the requester, to createPainting. Highlight
     * changes from the mouse methods thus reach the painting.
     */
    class VNotesAnnotPainting extends VPainting
    {
        public Painting computePainting(Requester req) throws Exception
        {
       		boolean hilite = vHilite.booleanValue(req);
    	    return createPainting(req, hilite);
        }
    }

    /**
     * Created lazily on first request and then reused.
     */
    public VString getStatusVString()
    {
        if(statusVString == null) {
            statusVString = new VNotesAnnotStatusString();
        }
       return statusVString;
    }
    
    public VRectangle getVBounds() {
        if(vBounds == null)
            vBounds = new VNotesAnnotDeviceRect();
		return vBounds;
    }
    
    public VPainting getVPainting() {
        if(vPainting == null)
            vPainting = new VNotesAnnotPainting();
        return vPainting;
    }
    
    /**
     * Supplies both the default icon's fill and the note window's title colour. The "C" entry is
     * converted to RGB, and yellow is used when the entry is absent.
     */
    protected Color highlightColor(Requester req) throws Exception
    {
        PDFDict aD = annotRef.dictValue(req);
        if(aD.hasKey(C_K))
            return VPDFColorValue.getVPDFColorValue(aD.get(C_K).pdfReferenceValue(req)).colorValue(req).getRGBColor();
        else
            return Color.yellow;
    }
    
    /**
     * Disposing here, instead of merely hiding, means a later click builds a new window with the
     * current position and text.
     */
    public synchronized void isInvisible(Requester req)
    {
        if (frame != null) {
            frame.dispose();
  		    frame = null;
  		}
    }
    
    public void mouseAborted(Transaction t) throws Exception
    {
        vHilite.setBooleanValue(t, false);
    }
    
    /**
     * The highlight follows the pointer during a drag: on when it is back inside the bounds, off
     * when outside.
     */
    public void mouseDragged(Transaction t, Point p) throws Exception
    {
        Rectangle r = getVBounds().rectangleValue(t);
	    vHilite.setBooleanValue(t, r.contains(p));
	    t.notifyStrobes();
    }
    
    public boolean mouseHover(Requester req, Point downAt) throws Exception
    {
        return true;
    }

    public void mousePressed(Transaction t, MouseEvent e) throws Exception
    {
        vHilite.setBooleanValue(t, true);
    }
    
    /**
     * A click only counts when the release is still inside the bounds. Releasing outside just
     * clears the highlight.
     */
    public void mouseReleased(Transaction t, Point upAt) throws Exception
    {
        vHilite.setBooleanValue(t, false);
        Rectangle mrDev = getVBounds().rectangleValue(t);
        if (mrDev.contains(upAt)) {
            AffineTransform tm =
                vp.vGalleyTransform.affineTransformValue(t);
            if (tm == null)
                perform(t);
            else {
                try {
                    // The hit point is made relative to the annotation rectangle's top-left corner
                    // in PDF units. With xMin 100, yMax 500 and a release mapping to (130,480),
                    // hitPdf becomes (30,20).
                    AffineTransform inverseATM = tm.getInverse();
                    FloatRect nR =
                        VAnnotBoundingBox.
                            getVAnnotBoundingBox(annotRef).
                            floatRectValue(t);
                    FloatPoint upDevice = new FloatPoint(upAt);
		            FloatPoint hitPdf = new FloatPoint(0, 0);
		            inverseATM.transformPoint(upDevice, hitPdf);
		            hitPdf.x -= nR.getxMin();
		            hitPdf.y = nR.getyMax() - hitPdf.y;  		    
                    perform(t, hitPdf);
                }
                catch (AffineException ae) {
                    perform(t);
                }
            }
        }
    }
    
    private void perform(Transaction t) throws Exception
    {
        perform(t, null);
    }
    
    /**
     * The first call builds and fills the window. Every call, including the first, then toggles
     * its visibility. The first click therefore shows it, and the next one hides it.
     */
    private void perform(Transaction t, FloatPoint hitPdf) throws Exception
    {
        PDFDict aD = annotRef.dictValue(t);
        
        if(frame == null) 
        {
            frame = new NotesFrame(PEUtil.getFrame(vp.pv.getDisplayComponent()));
            frame.setTitleColor(highlightColor(t));
            FloatRect popupRect;
            if(hasPopup) 
            {
                // The popup's Rect entries are truncated to ints and passed through upright()
                // before being mapped to screen space.
                PDFDict popDict = aD.get(Popup_K).dictValue(t);
                PDFArray popRect = popDict.get("Rect").arrayValue(t);
                popupRect = new FloatRect((int)popRect.get(0).floatValue(t),
                                          (int)popRect.get(1).floatValue(t),
                                          (int)popRect.get(2).floatValue(t),
                                          (int)popRect.get(3).floatValue(t)
                                          ).upright();
                
            }
            else
                popupRect = VAnnotBoundingBox.getVAnnotBoundingBox(annotRef).floatRectValue(t);
            
            frame.setBounds(toScreenSpace(t, popupRect));
            frame.addWindowListener(new PopupCloseListener(t, this));
            // Missing "Contents" or "T" entries leave empty strings, not nulls, for the window.
            String cOK = "";
            String tOK = "";
            if(aD.hasKey("Contents"))
                cOK = aD.get("Contents").stringValue(t);
            if(aD.hasKey("T"))
                tOK = aD.get("T").stringValue(t);
            frame.setTitle(tOK);
            frame.setContent(cOK);
        }
        
        // setPopupWindow keeps the view's record of its open pop-up in step with the window's
        // visibility.
        if (frame.isVisible()) {
            frame.setVisible(false);
            setPopupWindow(null);
      	}
      	else {
  			frame.setVisible(true);
  			setPopupWindow(frame);
  		}
    }
    
    public boolean sizeInUserSpace(Requester req) throws Exception
    {
        return false;
    }
    
    private Rectangle toScreenSpace(Transaction t, FloatRect r) throws Exception
    {
	    AffineTransform tm =
	        vp.vGalleyTransform.affineTransformValue(t);
        // Maps the PDF rectangle into galley coordinates first; the screen offset below is then
        // added to the integer result.
        FloatRect nR = r.transformRect(tm);
        Rectangle rt = nR.toRect();
        // Window bounds are absolute screen coordinates, so the page-relative rectangle is shifted
        // by the galley's screen origin, less the scroll position.
        Point po = vp.pv.getDisplayComponent().getLocationOnScreen();
        Point sp = vp.pv.getScrollPosition(t);
        po.translate(-sp.x, -sp.y);
        rt.x += po.x;
        rt.y += po.y;
      	return rt;
    }
    
    public MouseTransactionClient wantsMouseTransactionControl(Transaction t, MouseEvent e)
    {
        return this;
    }

    /**
     * The listener a note window gets: closing the window hides it and clears the view's popup
     * window.
     */
    static class PopupCloseListener extends WindowAdapter {
        private final NotesAnnotView view;

        PopupCloseListener(Transaction transaction, NotesAnnotView view) {
            this.view = view;
        }

        public void windowClosing(WindowEvent e) {
            e.getWindow().setVisible(false);
            view.setPopupWindow(null);
        }
    }

}
