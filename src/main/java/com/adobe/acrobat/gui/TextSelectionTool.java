/*
 * Lets a mouse drag select page text. On press, caretAt turns the point into a {page number,
 * offset} anchor and the selection is cleared. Each drag and the release find the place under the
 * pointer and build a new TextSelection from the earlier of the two places to the later, taking
 * every page between them whole. Select all selects the whole text of the current page, and
 * register files the tool under "TextSelection".
 */
package com.adobe.acrobat.gui;

import com.adobe.acrobat.pdf.VPageTextWordy;
import com.adobe.acrobat.pdf.Wordy;
import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.acrobat.sidecar.AffineTransform;
import com.adobe.acrobat.sidecar.FloatPoint;
import com.adobe.acrobat.sidecar.FloatRect;
import com.adobe.acrobat.util.Util;
import com.adobe.pe.awt.MouseTransactionClient;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.vtypes.VString;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * The text selection tool: dragging selects the text between the press and the pointer, across
 * pages; select all selects the current page's text.
 */
class TextSelectionTool extends Tool {
    /**
     * Private, so instances come only from register or other code in this class.
     */
    private TextSelectionTool() {
        super(new VString(Util.getDialogString("Tool:TextSelection")), null);
    }

    static void register() {
        registerTool("TextSelection", new TextSelectionTool());
    }

    static Wordy getWordy(PDFReference pageRef, Requester r) throws Exception {
        return VPageTextWordy.getVPageTextWordy(pageRef).wordyValue(r);
    }

    public Cursor getCursor(PageView page, Requester t) throws Exception {
        Cursor c = super.getCursor(page, t);
        // Falls back to the text cursor only when the superclass gives no cursor.
        return c != null ? c : Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
    }

    public boolean canSelectAll(PageView pageView, Requester t) throws Exception {
        // Select all is offered only while the view has a current page.
        return pageView.getCurrentPageRef(t) != null;
    }

    public void selectAll(PageView pv, Transaction t) throws Exception {
        PDFReference ref = pv.getCurrentPageRef(t);
        // The run goes from offset 0 to the page text's length, so it covers the page's whole
        // text.
        if (ref != null)
            pv.setSelection(t, new TextSelection(pv, ref, 0, getWordy(ref, t).getText().length()));
    }

    public MouseTransactionClient wantsMouseTransactionControl(Transaction t, PageView page, MouseEvent evt) {
        // Each mouse transaction gets a new Drag, so no anchor carries over from an earlier drag.
        return new Drag(page);
    }

    /**
     * The place between characters nearest a galley point: {page number, offset}, or null off the
     * pages. The nearest character is on the line nearest the point, then nearest along it; the
     * place is after it when the point is past its middle.
     */
    static int[] caretAt(PageView pv, Point p, Requester r) throws Exception {
        int n = pv.findPage(p, r);
        AffineTransform m = n < 0 ? null : pv.getGalleyTransform(n, r);
        // A negative findPage result (off the pages) and a null galley transform both yield null.
        if (m == null)
            return null;
        FloatPoint q = new FloatPoint(p);
        // Maps the galley point back through the inverse of the galley transform, writing into q
        // itself, before it is compared with the character boxes.
        m.getInverse().transformPoint(q, q);
        Wordy w = getWordy(pv.getPageRef(n, r), r);
        int best = -1;
        float bestDy = 0, bestDx = 0;
        for (int i = 0; i < w.getText().length(); i++) {
            FloatRect b = w.getCharBox(i);
            if (b == null)
                continue;
            // Zero when q.y lies within the box's height, otherwise the gap to the nearer edge;
            // for a box spanning y 100 to 110 and q.y 95, dy is 5. dx works the same way across.
            float dy = Math.max(0, Math.max(b.getyMin() - q.y, q.y - b.getyMax()));
            float dx = Math.max(0, Math.max(b.getxMin() - q.x, q.x - b.getxMax()));
            // The vertical gap decides first and the horizontal gap only breaks ties, so a
            // character on the nearest line wins over one closer in x on another line. Because the
            // tests are strict, the earlier offset is kept on a full tie.
            if (best < 0 || dy < bestDy || dy == bestDy && dx < bestDx) {
                best = i;
                bestDy = dy;
                bestDx = dx;
            }
        }
        // The page text is empty or no character has a box, so the place is the start of the page.
        if (best < 0)
            return new int[] {n, 0};
        FloatRect b = w.getCharBox(best);
        // For a box spanning x 10 to 20, q.x 16 is past the middle (15), so the place is best + 1,
        // after the character.
        return new int[] {n, q.x > (b.getxMin() + b.getxMax()) / 2 ? best + 1 : best};
    }

    static class Drag implements MouseTransactionClient {
        private PageView pv;
        private int[] anchor;

        Drag(PageView pv) {
            this.pv = pv;
        }

        public void mousePressed(Transaction t, MouseEvent e) throws Exception {
            // Null when the press lands off the pages; select then does nothing for the rest of
            // this drag.
            anchor = caretAt(pv, e.getPoint(), t);
            pv.setSelection(t, null);
        }

        public void mouseDragged(Transaction t, Point p) throws Exception {
            select(t, p);
            t.notifyStrobes();
        }

        public void mouseReleased(Transaction t, Point p) throws Exception {
            select(t, p);
        }

        /**
         * An abort leaves whatever selection the last drag set.
         */
        public void mouseAborted(Transaction t) {
        }

        /** Selects from the anchor to the place at p, the pages between wholly. */
        private void select(Transaction t, Point p) throws Exception {
            int[] at = anchor == null ? null : caretAt(pv, p, t);
            // Off the pages, the current selection is left as it is.
            if (at == null)
                return;
            // Orders the places by page, then by offset, so a backward drag selects the same text
            // as a forward one: anchor {2, 40} and pointer {1, 10} give from {1, 10} and to {2,
            // 40}.
            boolean before = at[0] < anchor[0] || at[0] == anchor[0] && at[1] < anchor[1];
            int[] from = before ? at : anchor, to = before ? anchor : at;
            TextSelection s = TextSelection.getEmptyTextSelection();
            // addToSelection returns a new selection each time, so s must be reassigned.
            for (int n = from[0]; n <= to[0]; n++) {
                PDFReference ref = pv.getPageRef(n, t);
                int a = n == from[0] ? from[1] : 0;
                // In the example above, page 1 runs from offset 10 to its text length, and page 2
                // runs from 0 to 40.
                int b = n == to[0] ? to[1] : getWordy(ref, t).getText().length();
                // Skips empty runs, for example when the press and the pointer are at the same
                // place, so a click without movement adds nothing.
                if (b > a)
                    s = s.addToSelection(pv, ref, a, b - a, t);
            }
            // A selection with no runs is stored as null rather than as an empty TextSelection.
            pv.setSelection(t, s.isEmpty() ? null : s);
        }
    }
}
