package com.adobe.acrobat.gui;

import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.acrobat.sidecar.AWTGraphics;
import com.adobe.acrobat.sidecar.FloatRect;

/**
 * Something marked on pages (a text selection), drawn over them by a HighlightOrnament.
 */
interface Highlight {
    /**
     * Whether the highlight marks anything on the page that pageRef names.
     */
    boolean includesPage(PDFReference pageRef);

    /** Its extent on the page, in page space; null when it has none there. */
    FloatRect getBounds(PDFReference pageRef);

    /** Draws it on the page; g is in page space and in XOR mode. */
    void draw(PDFReference pageRef, AWTGraphics g) throws Exception;
}
