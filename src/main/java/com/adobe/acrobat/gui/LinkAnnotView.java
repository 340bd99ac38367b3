/*
 * Draws a link annotation, highlights it while the mouse is pressed over it, and on a release
 * inside its bounds follows the annotation's Dest entry or else its A action. With a galley
 * transform, the release point is mapped back into page space relative to the annotation's box and
 * passed to the action as MouseLocation, while destinations also get the page number. vHilite
 * joins mouse handling to drawing: VLinkAnnotPainting builds from it, and VLinkAnnotStatusString
 * makes the status text from the same Dest-or-A choice.
 */
package com.adobe.acrobat.gui;

import com.adobe.acrobat.pdf.VAnnotBoundingBox;
import com.adobe.acrobat.pdfobjstore.PDFDict;
import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.acrobat.sidecar.AffineException;
import com.adobe.acrobat.sidecar.AffineTransform;
import com.adobe.acrobat.sidecar.FloatPoint;
import com.adobe.acrobat.sidecar.FloatRect;
import com.adobe.pe.awt.MouseTransactionClient;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.painting.Painting;
import com.adobe.pe.painting.VPainting;
import com.adobe.pe.vtypes.VBoolean;
import com.adobe.pe.vtypes.VString;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Dictionary;

/** The overlay that shows and handles a link annotation. */
class LinkAnnotView extends AnnotView implements MouseTransactionClient {
    LinkAnnotView(VisiblePage vp, String id, PDFReference ar, 
                  Requester r) throws Exception {
        super(vp, id, ar, r);
    }

    public Cursor getCursor(Requester r) throws Exception {
        return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    }

    public VString getStatusVString() {
        // The cached status string is kept only while it still yields a non-null value; if it
        // yields null or throws, a new one is made below.
        if (this.statusVString != null) {
            try {
                if (this.statusVString.stringValue(null) == null) {
                    this.statusVString = null;
                }
            } catch (Exception e) {
                this.statusVString = null;
            }
        }

        if (this.statusVString == null) {
            this.statusVString = new VLinkAnnotStatusString();
        }
        return this.statusVString;
    }

    public VPainting getVPainting() {
        // Created on first use and reused afterwards.
        if (this.vPainting == null) {
            this.vPainting = new VLinkAnnotPainting();
        }
        return this.vPainting;
    }

    public void mouseAborted(Transaction t) throws Exception {
        this.vHilite.setBooleanValue(t, false);
    }

    public void mouseDragged(Transaction t, Point p) throws Exception {
        Rectangle r = this.getVBounds().rectangleValue(t);
        // The highlight tracks whether the pointer is still over the link, so dragging out and
        // back turns it off and on again.
        this.vHilite.setBooleanValue(t, r.contains(p));
        t.notifyStrobes();
    }

    public boolean mouseHover(Requester r, Point p) throws Exception {
        // Every hover point is accepted.
        return true;
    }

    public void mousePressed(Transaction t, MouseEvent e) throws Exception {
        this.vHilite.setBooleanValue(t, true);
    }

    public void mouseReleased(Transaction t, Point p) throws Exception {
        this.vHilite.setBooleanValue(t, false);
        // A release outside the bounds only clears the highlight, so a press can be abandoned by
        // dragging away.
        if (this.getVBounds().rectangleValue(t).contains(p)) {
            AffineTransform galleyTM =
                         this.vp.vGalleyTransform.affineTransformValue(t);
            // Without a galley transform no point is computed and the plain form of perform runs.
            if (galleyTM == null) {
                this.perform(t);
            } else {
                try {
                    // Maps the point through the inverse transform, then measures x from the box's
                    // left edge and y down from its top. With xMin 100 and yMax 500, a mapped
                    // point (130, 460) becomes (30, 40).
                    AffineTransform iat = galleyTM.getInverse();
                    VAnnotBoundingBox vabb =
                                      VAnnotBoundingBox.getVAnnotBoundingBox(
                                                                 this.annotRef);
                    FloatRect fb = vabb.floatRectValue(t);
                    FloatPoint fp = new FloatPoint(p);
                    iat.transformPoint(fp, fp);
                    fp.x -= fb.getxMin();
                    fp.y = fb.getyMax() - fp.y;
                    this.perform(t, fp);
                } catch (AffineException exception) {
                    this.perform(t);
                }
            }
        }
    }

    private void perform(Transaction t) throws Exception {
        PDFDict pd = this.annotRef.dictValue(t);
        // Dest wins over A when both are present; with neither entry nothing happens.
        if (pd.hasKey(Dest_K)) {
            GoToActionHandler.goToDest(t, 
                                       pd.get(Dest_K),
                                       this.pv.getAcroViewContext());
        } else if (pd.hasKey(A_K)) {
            Dictionary d = this.createActionParamsDictionary(t);
            ActionHandler.performAction(t,
                                        pd.get(A_K).pdfReferenceValue(t),
                                        d);
        } 
    }

    private void perform(Transaction t, FloatPoint fp) throws Exception {
        PDFDict pd = this.annotRef.dictValue(t);
        if (pd.hasKey(Dest_K)) {
            GoToActionHandler.goToDest(t,
                                       pd.get(Dest_K),
                                       this.vp.pageNum,
                                       this.pv.getAcroViewContext());
        } else if (pd.hasKey(A_K)) {
            Dictionary d = this.createActionParamsDictionary(t);
            // The coordinates are rounded to whole units for the Point.
            d.put("MouseLocation", new Point(Math.round(fp.x), 
                                             Math.round(fp.y)));
            ActionHandler.performAction(t,
                                        pd.get(A_K).pdfReferenceValue(t),
                                        d);
        }
    }

    public MouseTransactionClient 
                 wantsMouseTransactionControl(Transaction t, MouseEvent e) {
        // Always takes over the mouse transaction, so presses on this view reach the handlers
        // above.
        return this;
    }

    private VPainting vPainting = null;
    VBoolean vHilite = new VBoolean(false);
    private VString statusVString;

    class VLinkAnnotPainting extends VPainting {
        public Painting computePainting(Requester r) throws Exception {
            // The painting is built from the current highlight state, so pressed and unpressed
            // links draw differently.
            boolean didHit = LinkAnnotView.this.vHilite.booleanValue(r);
            return LinkAnnotView.this.createPainting(r, didHit);
        }
    }

    class VLinkAnnotStatusString extends VString {
        protected final String computeString(Requester r) throws Exception {
            // Uses the same Dest-then-A order as perform and returns an empty string when neither
            // entry exists; the Dest case is labelled with the GoTo action name and the current
            // page.
            PDFDict pd = LinkAnnotView.this.annotRef.dictValue(r);
            Dictionary d = LinkAnnotView.this.createActionParamsDictionary(r);
            if (pd.hasKey(Dest_K)) {
                return GoToActionHandler.getStatusText(GoTo_K,
                                                       pd.get(Dest_K),
                                                       LinkAnnotView.this.vp.pageNum,
                                                       LinkAnnotView.this.pv.getAcroViewContext(),
                                                       r);
            } else if (pd.hasKey(A_K)) {
                return ActionHandler.getStatusText(
                                                   pd.get(A_K).pdfReferenceValue(r),
                                                   d,
                                                   r);
            } else {
                return "";
            }
        }
    }

    private static final String GoTo_K = "GoTo";
    private static final String Dest_K = "Dest";
    private static final String A_K = "A";
}
