package com.adobe.acrobat.gui;

import com.adobe.acrobat.pdfobjstore.PDFArray;
import com.adobe.acrobat.pdfobjstore.PDFDict;
import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.pe.notify.Requester;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Builds the ornaments of a visible page: a view for each Link, Text and FileAttachment
 * annotation that is not hidden, then the highlight of the view's selection. The annotation
 * views are made once per page and kept while its annotations stay the same, so a change of
 * selection does not replace them (a note keeps its window).
 */
class PageOrnamentFactory {
    /** Each page's annotation views; the page's ornament list keeps them alive (AnnotList). */
    private static final Map<VisiblePage, WeakReference<VAnnotViews>> annotViews =
        new WeakHashMap<VisiblePage, WeakReference<VAnnotViews>>();

    static void invokeFactories(OrnamentList list, VisiblePage vp, Requester requester) throws Exception {
        WeakReference<VAnnotViews> w = annotViews.get(vp);
        VAnnotViews v = w == null ? null : w.get();
        if (v == null)
            annotViews.put(vp, new WeakReference<VAnnotViews>(v = new VAnnotViews(vp)));
        list.addOrnamentList(v.ornamentListValue(requester));

        Selection s = vp.pv.getSelection(requester);
        if (s instanceof Highlight)
            list.addOrnament(new HighlightOrnament(vp, (Highlight) s));
    }

    static class AnnotList extends OrnamentList {
        VAnnotViews owner;
    }

    static class VAnnotViews extends VOrnamentList {
        private VisiblePage vp;

        VAnnotViews(VisiblePage vp) {
            this.vp = vp;
        }

        protected OrnamentList computeOrnamentList(Requester r) throws Exception {
            AnnotList list = new AnnotList();
            list.owner = this;
            PDFReference pageRef = vp.getPageRef(r);
            PDFDict page = pageRef == null ? null : pageRef.dictValue(r);
            if (page == null || !page.hasKey("Annots"))
                return list;
            PDFArray annots = page.get("Annots").arrayValue(r);
            for (int i = 0; i < annots.size(); i++) {
                PDFReference ar = annots.get(i).pdfReferenceValue(r);
                if (ar.type(r) != 6)
                    continue;
                PDFDict ad = ar.dictValue(r);
                if (ad.get("Subtype").type(r) != 5 ||
                    AnnotView.hasFlag(ad, AnnotView.kHidden | AnnotView.kNoView, r))
                    continue;
                String st = ad.get("Subtype").nameValue(r);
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
