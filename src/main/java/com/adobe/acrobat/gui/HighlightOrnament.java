/*
 * Paints one highlight over one visible page of the galley. getVPainting returns a new
 * VHighlightOrnamentPainting, which reads the page reference and galley transform from vp. It
 * yields null when the highlight does not cover that page; otherwise it yields a
 * HighlightOrnamentPainting bounded by the highlight's bounds on that page, which hands drawing to
 * the highlight.
 */
package com.adobe.acrobat.gui;

import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.acrobat.sidecar.AWTGraphics;
import com.adobe.acrobat.sidecar.AffineTransform;
import com.adobe.acrobat.util.SidecarPainting;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.painting.Painting;
import com.adobe.pe.painting.VPainting;

/**
 * A class that shows highlights on the galley.
 */
class HighlightOrnament extends Ornament {
    class HighlightOrnamentPainting extends SidecarPainting {
        private PDFReference pageRef;
        private Highlight highlight;
        
        HighlightOrnamentPainting(PDFReference pageRef, AffineTransform transform, Highlight highlight) {
            // The bounds come from the highlight for this page; the two boolean flags are passed
            // to the superclass unchanged.
            super(transform, highlight.getBounds(pageRef), false, true);
            this.pageRef = pageRef;
            this.highlight = highlight;
        }

        public void draw(AWTGraphics g) throws Exception {
            highlight.draw(pageRef, g);
        }
    }

    class VHighlightOrnamentPainting extends VPainting {
        // compute a Painting from this object.
        protected final Painting computePainting(Requester r)
             throws Exception {

            PDFReference pageRef = vp.vPageRef.pdfReferenceValue(r);

            // A null painting means nothing is drawn on pages the highlight does not include.
            if (!highlight.includesPage(pageRef))
                return null;
                
            AffineTransform transform = vp.vGalleyTransform.affineTransformValue(r);
            return new HighlightOrnamentPainting(pageRef, transform, highlight);
        }

    }

    VisiblePage vp;
    Highlight highlight;

    HighlightOrnament(VisiblePage vp, Highlight highlight) {
        super(vp.pv);
        this.vp = vp;
        this.highlight = highlight;
    }

    public VPainting getVPainting() {
        // Each call builds a new VPainting, and all of them read the same vp and highlight fields.
        return new VHighlightOrnamentPainting();
    }

}
