/*
 * Reads the catalog's /ViewerPreferences and makes the panel and its frame match it. A missing
 * entry, or one not of the checked type, reads as false, so each call hides what the document asks
 * and shows again what it no longer asks to hide. Panel bars are toggled only when their state
 * differs from the wanted one, and frame changes apply only to a ViewerFrame. A hidden menu bar is
 * kept per frame in a weak map, so it can be restored without keeping closed frames alive.
 */
package com.adobe.acrobat.gui;

import com.adobe.acrobat.pdf.VPageProps;
import com.adobe.acrobat.pdfobjstore.PDFDict;
import com.adobe.acrobat.pdfobjstore.PDFObj;
import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.acrobat.sidecar.FloatRect;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.util.PEUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.MenuBar;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Applies the document's /ViewerPreferences that the viewer panel and its frame can honour:
 * HideToolbar, HideWindowUI (toolbar and status bar), HideMenubar, FitWindow, CenterWindow and
 * DisplayDocTitle. What one document hides, the next one without the key shows again.
 */
class ViewerPreferences {
    /** The menu bars hidden by HideMenubar, by frame. */
    private static final Map hiddenMenuBars = new WeakHashMap();

    static void applyViewerPreferences(Transaction t, AcroViewContext context) throws Exception {
        Component root = context.getRootComponent();
        if (root == null)
            return;
        PDFDict cat = context.getPDFObjStore(t).getRootDict().pdfReferenceValue(t).dictValue(t);
        // Without a preferences entry of the checked type, prefs is null and every flag reads
        // false.
        PDFDict prefs = cat.get("ViewerPreferences").type(t) == 6 ? cat.get("ViewerPreferences").dictValue(t) : null;
        if (root instanceof ViewerPanel) {
            ViewerPanel panel = (ViewerPanel) root;
            boolean hideUI = flag(prefs, "HideWindowUI", t);
            // Flips only on a mismatch: wanting the toolbar hidden while it is present, or shown
            // while it is absent. HideWindowUI hides the toolbar too.
            if ((hideUI || flag(prefs, "HideToolbar", t)) == panel.hasToolbar()) {
                if (panel.hasToolbar())
                    panel.removeToolbar();
                else
                    panel.addToolbar();
            }
            if (hideUI == panel.hasStatusbar()) {
                if (hideUI)
                    panel.removeStatusbar();
                else
                    panel.addStatusbar();
            }
        }
        Frame f = PEUtil.getFrame(root);
        if (!(f instanceof ViewerFrame))
            return;
        if (flag(prefs, "HideMenubar", t)) {
            // The bar is stored only when one is present, so hiding twice never replaces the saved
            // bar with null.
            if (f.getMenuBar() != null) {
                hiddenMenuBars.put(f, f.getMenuBar());
                f.setMenuBar(null);
            }
        } else if (hiddenMenuBars.containsKey(f)) {
            f.setMenuBar((MenuBar) hiddenMenuBars.remove(f));
        }
        if (flag(prefs, "FitWindow", t)) {
            // the first page at the zoom asked for, a fitting zoom taken as 100%
            PageView pv = context.getPageView();
            PDFReference ref = pv.getPageRef(0, t);
            // A fit zoom is measured at scale 1.
            float scale = pv.getScaleType(t).equals(PageView.FixedZoom_K) ? pv.getScale(t) : 1;
            FloatRect page = VPageProps.getCropBox(ref).floatRectValue(t)
                .transformRect(VPageProps.getDefaultTransform(ref).affineTransformValue(t).scale(scale));
            Component galley = pv.getDisplayComponent();
            Dimension ap = galley == null ? null : galley.getSize();
            // Grows or shrinks the frame by the page size plus both gutters and 6, less the
            // galley's current size. A frame 800 wide with a 700-wide galley and a 612-wide page
            // ends up 718 wide plus twice the margin. Skipped while the galley has no width yet.
            if (ap != null && ap.width > 0)
                f.setSize(f.getWidth() + (int) page.width() + 2 * PageView.kHGutterMargin + 6 - ap.width,
                          f.getHeight() + (int) page.height() + 2 * PageView.kVGutterMargin + 6 - ap.height);
        }
        if (flag(prefs, "CenterWindow", t)) {
            Dimension s = f.getToolkit().getScreenSize();
            // Centring runs after FitWindow, so it uses the new size.
            f.setLocation((s.width - f.getWidth()) / 2, (s.height - f.getHeight()) / 2);
        }
        if (flag(prefs, "DisplayDocTitle", t)) {
            String title = context.getPDFObjStore(t).getPDDocument(t).getDocumentInformation().getTitle();
            // A null or empty title leaves the frame's title as it is.
            if (title != null && title.length() > 0)
                f.setTitle(title);
        }
    }

    private static boolean flag(PDFDict prefs, String key, Transaction t) throws Exception {
        PDFObj o = prefs == null ? null : prefs.get(key);
        return o != null && o.type(t) == 1 && o.booleanValue(t);
    }
}
