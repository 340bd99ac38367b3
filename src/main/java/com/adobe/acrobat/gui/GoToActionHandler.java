package com.adobe.acrobat.gui;

import com.adobe.acrobat.pdfobjstore.PDFObj;
import com.adobe.acrobat.sidecar.AffineTransform;
import com.adobe.acrobat.sidecar.FloatPoint;
import com.adobe.acrobat.sidecar.FloatRect;
import com.adobe.acrobat.util.Util;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;

import java.awt.Point;
import java.awt.Rectangle;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;

/**
 * Goes to destinations: explicit ones ([page /XYZ left top zoom], /Fit, /FitH top, /FitV left,
 * /FitR left bottom right top, /FitB, /FitBH top, /FitBV left) and named ones (a name or a
 * string looked up in the document's /Dests or its name tree). The page is a page's
 * dictionary, or a page number (in remote destinations).
 */
class GoToActionHandler {
    static void goToDest(Transaction t, PDFObj dest, AcroViewContext context) throws Exception {
        // -1: the destination was not chosen from a page.
        goToDest(t, dest, -1, context);
    }

    /** pageNum is the page the destination was chosen on (a link's), -1 for none. */
    static void goToDest(Transaction t, PDFObj dest, int pageNum, AcroViewContext context) throws Exception {
        PageView pv = context.getPageView();
        COSArray d = resolve(dest, context, t);
        int page = d == null ? -1 : pageOf(d, context, t);
        // A destination that does not resolve, or whose page is outside the view, does nothing.
        if (page < 0 || page >= pv.getNumPages(t))
            return;
        // A missing or non-name second element gives an empty kind. That falls through to a plain
        // goToPage.
        String kind = d.size() > 1 && d.getObject(1) instanceof COSName ? ((COSName) d.getObject(1)).getName() : "";
        float[] v = new float[4];
        // v holds elements 2 to 5. A missing or non-number element becomes NaN. For example, [p
        // /XYZ 100 null 0] gives {100, NaN, 0, NaN}.
        for (int i = 0; i < 4; i++) {
            COSBase n = d.size() > i + 2 ? d.getObject(i + 2) : null;
            v[i] = n instanceof COSNumber ? ((COSNumber) n).floatValue() : Float.NaN;
        }
        float nan = Float.NaN;
        // Every branch below runs between suspendNavigation and resumeNavigation.
        pv.suspendNavigation(t);
        if (kind.equals("FitR")) {
            pv.scrollToPageSpaceRect(t, page, new FloatRect(v[0], v[1], v[2], v[3]).upright(), true);
        } else if (kind.equals("XYZ")) {
            // A zoom of 0, null (NaN) or below keeps the current scale.
            if (v[2] > 0)
                pv.setScale(t, v[2]);
            show(t, pv, page, v[0], v[1]);
        } else if (kind.equals("Fit") || kind.equals("FitB")) {
            pv.setScaleType(t, kind.equals("Fit") ? PageView.FitPage_K : PageView.FitVisible_K);
            // Neither coordinate is given, so the page's top shows with the current horizontal
            // place.
            show(t, pv, page, nan, nan);
        } else if (kind.equals("FitH") || kind.equals("FitBH")) {
            pv.setScaleType(t, kind.equals("FitH") ? PageView.FitWidth_K : PageView.FitVisibleWidth_K);
            show(t, pv, page, nan, v[0]);
        } else if (kind.equals("FitV") || kind.equals("FitBV")) {
            pv.setScaleType(t, kind.equals("FitV") ? PageView.FitHeight_K : PageView.FitVisibleHeight_K);
            show(t, pv, page, v[0], nan);
        } else {
            pv.goToPage(t, page);
        }
        pv.resumeNavigation(t);
    }

    /**
     * Makes the page current and scrolls its point (x, y) to the aperture's top left. Without x
     * the view keeps its horizontal place while the page is across it; without y the page's top
     * shows.
     */
    private static void show(Transaction t, PageView pv, int page, float x, float y) throws Exception {
        pv.goToPageGalley(t, page);
        AffineTransform m = pv.getGalleyTransform(page, t);
        Rectangle pr = pv.getPageRectangle(page, t);
        // Without a transform or rectangle for the page, it falls back to a plain page change.
        if (m == null || pr == null) {
            pv.goToPage(t, page);
            return;
        }
        Rectangle ap = pv.getAperture(t);
        // NaN is replaced only so the point can be transformed. That axis's result is not used.
        FloatPoint q = new FloatPoint(Float.isNaN(x) ? 0 : x, Float.isNaN(y) ? 0 : y);
        m.transformPoint(q, q);
        int sx = !Float.isNaN(x) ? Math.round(q.x)
               : (pr.x + pr.width > ap.x && pr.x < ap.x + ap.width) ? ap.x : pr.x - 4;
        // Without y, the view lands 4 pixels above the page's top.
        int sy = !Float.isNaN(y) ? Math.round(q.y) : pr.y - 4;
        pv.scrollTo(t, new Point(sx, sy));
    }

    /** The explicit destination array a destination stands for, or null. */
    static COSArray resolve(PDFObj dest, AcroViewContext context, Requester r) throws Exception {
        COSBase d = dest.getCOS(r);
        // A name or a string is a named destination. It resolves to null when the document does
        // not define it.
        if (d instanceof COSName || d instanceof COSString) {
            PDDocument doc = context.getPDFObjStore(r).getPDDocument(r);
            String name = d instanceof COSName ? ((COSName) d).getName() : ((COSString) d).getString();
            PDPageDestination pd = doc.getDocumentCatalog().findNamedDestinationPage(new PDNamedDestination(name));
            return pd == null ? null : pd.getCOSObject();
        }
        if (d instanceof COSDictionary)
            d = ((COSDictionary) d).getDictionaryObject(COSName.D);
        // An empty array counts as no destination, so pageOf can always read element 0.
        return d instanceof COSArray && ((COSArray) d).size() > 0 ? (COSArray) d : null;
    }

    /** The number of the destination's page in the context's document, or -1. */
    static int pageOf(COSArray d, AcroViewContext context, Requester r) throws Exception {
        COSBase p = d.getObject(0);
        if (p instanceof COSNumber)
            return ((COSNumber) p).intValue();
        if (!(p instanceof COSDictionary))
            return -1;
        // Gives -1 when the dictionary is not a page of this document.
        return context.getPDFObjStore(r).getPDDocument(r).getPages().indexOf(new PDPage((COSDictionary) p));
    }

    /** "Go to page n" for a destination, empty when it leads nowhere. */
    static String getStatusText(String actionType, PDFObj dest, int pageNum, AcroViewContext context,
                                Requester r) throws Exception {
        COSArray d = resolve(dest, context, r);
        int page = d == null ? -1 : pageOf(d, context, r);
        // Shown one-based: index 0 reads as page 1.
        return page < 0 ? "" : Util.getDialogString("Action:GoTo", Integer.valueOf(page + 1));
    }
}
