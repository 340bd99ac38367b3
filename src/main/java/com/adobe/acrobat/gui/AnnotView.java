package com.adobe.acrobat.gui;

import com.adobe.acrobat.pdf.VAnnotBoundingBox;
import com.adobe.acrobat.pdfobjstore.PDFDict;
import com.adobe.acrobat.pdfobjstore.PDFObj;
import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.acrobat.sidecar.AffineTransform;
import com.adobe.acrobat.sidecar.FloatPoint;
import com.adobe.acrobat.sidecar.FloatRect;
import com.adobe.pe.awt.VRectangle;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.painting.Painting;
import com.adobe.pe.painting.PaintingChain;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Dictionary;

/**
 * The base of the views of a visible page's annotations (links, notes, file attachments). The
 * page's rendering already shows an annotation's normal appearance; a view adds what it lacks
 * (a note's built-in icon) and inverts the annotation, as its /H says, while it is pressed.
 * Bounds are in galley coordinates, through the page's galley transform.
 */
abstract class AnnotView extends Ornament implements OrnamentSizingStrategy {
    // annotation flags (/F)
    static final int kHidden = 2;
    /**
     * These are masks and can be combined with |; getFlag is true when any of the bits is set.
     */
    static final int kNoZoom = 8;
    static final int kNoView = 32;

    VisiblePage vp;
    PDFReference annotRef;

    AnnotView(VisiblePage vp, String subtype, PDFReference annotRef, Requester requester) throws Exception {
        super(vp.pv);
        this.vp = vp;
        this.annotRef = annotRef;
    }

    class VAnnotDeviceRect extends VRectangle {
        protected final Rectangle computeRectangle(Requester r) throws Exception {
            return annotBoundsDeviceSpace(r);
        }
    }

    public VRectangle getVBounds() {
        // vBounds is made on first use and kept.
        if (vBounds == null)
            vBounds = new VAnnotDeviceRect();
        return vBounds;
    }

    /** Page space to galley coordinates; null while the page has no place in the galley. */
    protected AffineTransform annotTransform(Requester r) throws Exception {
        return vp.vGalleyTransform.affineTransformValue(r);
    }

    /** The annotation's /Rect, upright, in page space. */
    protected FloatRect annotBoundsUserSpace(Requester r) throws Exception {
        return VAnnotBoundingBox.getVAnnotBoundingBox(annotRef).floatRectValue(r);
    }

    /**
     * The /Rect in galley coordinates. A NoZoom annotation keeps its size in points at any scale,
     * its top left corner in place. Reads the /Rect itself, not annotBoundsUserSpace, which
     * subclasses may derive from this.
     */
    protected Rectangle annotBoundsDeviceSpace(Requester r) throws Exception {
        AffineTransform m = annotTransform(r);
        // While the page has no place, the bounds are null, and createPainting then paints
        // nothing.
        if (m == null)
            return null;
        Rectangle d = VAnnotBoundingBox.getVAnnotBoundingBox(annotRef).floatRectValue(r)
                                        .transformRect(m).toEnclosingRect();
        float scale = pv.getScale(r);
        // The scale > 0 test guards the division. For example, a 40x20 /Rect at scale 2 is 80x40
        // in the galley and is shrunk back to 40x20, keeping x and y.
        if (getFlag(kNoZoom, r) && scale > 0) {
            d.width = Math.round(d.width / scale);
            d.height = Math.round(d.height / scale);
        }
        return d;
    }

    /** Whether any of the mask's bits is set in the annotation's /F. */
    protected boolean getFlag(int mask, Requester r) throws Exception {
        return hasFlag(annotRef.dictValue(r), mask, r);
    }

    /** Whether any of the mask's bits is set in the /F of the annotation dictionary d. */
    static boolean hasFlag(PDFDict d, int mask, Requester r) throws Exception {
        PDFObj f = d.get("F");
        // /F counts only when it is of type 2; otherwise no flag is set.
        return f.type(r) == 2 && (f.intValue(r) & mask) != 0;
    }

    /**
     * What the view draws of appearance state hi ("N" normal, "D" pressed) beyond the page's
     * rendering, which already shows the annotation's own appearance: nothing here.
     */
    protected Painting createAppearancePainting(Requester r, String hi) throws Exception {
        return null;
    }

    /**
     * The appearance, and while pressed (hilite) the bounds inverted: /H N none, O the border
     * only, I (the default) or P the whole box.
     */
    Painting createPainting(Requester r, boolean hilite) throws Exception {
        Rectangle b = getVBounds().rectangleValue(r);
        if (b == null)
            return null;
        Painting p = createAppearancePainting(r, hilite ? "D" : "N");
        if (hilite) {
            PDFObj h = annotRef.dictValue(r).get("H");
            // A missing or non-name /H counts as I.
            String mode = h.type(r) == 5 ? h.nameValue(r) : "I";
            if (!mode.equals("N")) {
                Painting inv = new InvertPainting(b, mode.equals("O"));
                // With no appearance painting, the inversion is painted alone.
                p = p == null ? inv : new PaintingChain(inv, p);
            }
        }
        return p;
    }

    static class InvertPainting extends Painting {
        private Rectangle r;
        private boolean outline;

        InvertPainting(Rectangle r, boolean outline) {
            this.r = r;
            this.outline = outline;
        }

        public void paint(Graphics g) {
            g.setColor(Color.black);
            // XOR swaps black and white and changes other colours in a way that painting again
            // undoes.
            g.setXORMode(Color.white);
            if (outline)
                g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
            else
                g.fillRect(r.x, r.y, r.width, r.height);
            // Restores normal painting for whatever paints next.
            g.setPaintMode();
        }
    }

    public Dictionary createActionParamsDictionary(Requester r) throws Exception {
        return vp.createActionParamsDictionary(r);
    }

    // ---- OrnamentSizingStrategy: an annotation widens its page's content box ----

    public boolean partOfContents(Requester r) throws Exception {
        return true;
    }

    public boolean sizeInUserSpace(Requester r) throws Exception {
        return true;
    }

    public FloatPoint getOrnamentSize(Requester r) throws Exception {
        // In page units, as sizeInUserSpace says.
        FloatRect b = annotBoundsUserSpace(r);
        return new FloatPoint(b.width(), b.height());
    }

    public FloatPoint getOrnamentPosition(Requester r) throws Exception {
        FloatRect b = annotBoundsUserSpace(r);
        // The lower-left corner of the upright /Rect.
        return new FloatPoint(b.getxMin(), b.getyMin());
    }
}
