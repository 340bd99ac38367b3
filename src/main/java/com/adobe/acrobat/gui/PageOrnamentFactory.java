package com.adobe.acrobat.gui;

import com.adobe.acrobat.pdfobjstore.PDFArray;
import com.adobe.acrobat.pdfobjstore.PDFDict;
import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.pe.notify.Requester;

/**
 * Builds the ornaments of a visible page: a view for each Link, Text and FileAttachment
 * annotation that is not hidden, then the highlight of the view's selection. The annotation
 * views are made once per page and kept while its annotations stay the same, so a change of
 * selection does not replace them (a note keeps its window).
 */
class PageOrnamentFactory {
    static void invokeFactories(OrnamentList list, VisiblePage vp, Requester requester) throws Exception {
        // The annotation views are made once per visible page and then kept. Rebuilding this list
        // reuses them.
        if (vp.vAnnotViews == null)
            vp.vAnnotViews = new VAnnotViews(vp);
        list.addOrnamentList(vp.vAnnotViews.ornamentListValue(requester));

        // The selection highlight is made again every time, after the annotations have been added.
        Selection s = vp.pv.getSelection(requester);
        if (s instanceof Highlight)
            list.addOrnament(new HighlightOrnament(vp, (Highlight) s));
    }

    static class VAnnotViews extends VOrnamentList {
        private VisiblePage vp;

        VAnnotViews(VisiblePage vp) {
            this.vp = vp;
        }

        protected OrnamentList computeOrnamentList(Requester r) throws Exception {
            OrnamentList list = new OrnamentList();
            PDFReference pageRef = vp.getPageRef(r);
            // A missing page or a page with no Annots entry gives an empty list.
            PDFDict page = pageRef == null ? null : pageRef.dictValue(r);
            if (page == null || !page.hasKey("Annots"))
                return list;
            PDFArray annots = page.get("Annots").arrayValue(r);
            for (int i = 0; i < annots.size(); i++) {
                PDFReference ar = annots.get(i).pdfReferenceValue(r);
                // An entry whose type is not 6 is skipped before dictValue is called.
                if (ar.type(r) != 6)
                    continue;
                PDFDict ad = ar.dictValue(r);
                // Subtype must have type 5 before nameValue is read. Annotations flagged hidden or
                // no-view get no ornament.
                if (ad.get("Subtype").type(r) != 5 ||
                    AnnotView.hasFlag(ad, AnnotView.kHidden | AnnotView.kNoView, r))
                    continue;
                String st = ad.get("Subtype").nameValue(r);
                // Any subtype other than these three gets no view.
                if (st.equals("Link"))
                    list.addOrnament(new LinkAnnotView(vp, st, ar, r));
                else if (st.equals("Text"))
                    list.addOrnament(new NotesAnnotView(vp, st, ar, r));
                else if (st.equals("FileAttachment"))
                    list.addOrnament(new FileAnnotView(vp, st, ar, r));
            }
            return list;
        }
    }
}
