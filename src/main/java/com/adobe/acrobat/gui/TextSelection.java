package com.adobe.acrobat.gui;

import com.adobe.acrobat.pdf.VPageTextWordy;
import com.adobe.acrobat.pdf.Wordy;
import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.acrobat.sidecar.AWTGraphics;
import com.adobe.acrobat.sidecar.FloatRect;
import com.adobe.pe.notify.Requester;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Selected text: runs of characters of pages' text (offsets into each page's Wordy), in the
 * order they were added. Immutable; adding makes a new selection. It highlights itself.
 */
class TextSelection extends Selection implements Highlight {
    /** The characters [start, start + length) of a page. */
    private static class Run {
        PDFReference pageRef;
        Wordy wordy;
        int start, length;
    }

    private final Vector runs;

    private TextSelection(Vector runs) {
        this.runs = runs;
    }

    TextSelection(PageView pageView, PDFReference pageRef, int start, int length) throws Exception {
        this(new Vector());
        add(pageRef, start, length, null);
    }

    static TextSelection getEmptyTextSelection() {
        return new TextSelection(new Vector());
    }

    TextSelection addToSelection(PageView pageView, PDFReference pageRef, int start, int length,
                                 Requester requester) throws Exception {
        // Cloning keeps this selection unchanged. The Run objects are shared, but none is changed
        // once added.
        TextSelection s = new TextSelection((Vector) runs.clone());
        s.add(pageRef, start, length, requester);
        return s;
    }

    private void add(PDFReference pageRef, int start, int length, Requester requester) throws Exception {
        Run run = new Run();
        run.pageRef = pageRef;
        // The Wordy is fetched here, so drawing and getText need no requester.
        run.wordy = VPageTextWordy.getVPageTextWordy(pageRef).wordyValue(requester);
        run.start = start;
        run.length = length;
        runs.addElement(run);
    }

    boolean isEmpty() {
        return runs.isEmpty();
    }

    /** The first selected offset on the page, or -1 when nothing on it is selected. */
    int getSelectionStart(PDFReference pageRef) {
        int start = -1;
        for (int i = 0; i < runs.size(); i++) {
            Run run = (Run) runs.elementAt(i);
            // Pages are matched by identity (==), not equals, here and in the other per-page
            // methods.
            if (run.pageRef == pageRef && (start == -1 || run.start < start))
                start = run.start;
        }
        return start;
    }

    public boolean includesPage(PDFReference pageRef) {
        for (int i = 0; i < runs.size(); i++)
            if (((Run) runs.elementAt(i)).pageRef == pageRef)
                return true;
        return false;
    }

    /** The union of the selected characters' boxes on the page, or null. */
    FloatRect getBBoxForPage(PDFReference pageRef, Requester requester) {
        FloatRect r = null;
        for (int i = 0; i < runs.size(); i++) {
            Run run = (Run) runs.elementAt(i);
            // Runs on other pages, and runs whose bounds are null, add nothing.
            FloatRect b = run.pageRef == pageRef ? run.wordy.getBounds(run.start, run.length) : null;
            if (b != null)
                r = r == null ? b : r.union(b);
        }
        return r;
    }

    public FloatRect getBounds(PDFReference pageRef) {
        return getBBoxForPage(pageRef, null);
    }

    /**
     * Fills the selected text line by line (the boxes of a line joined, the gaps between its
     * words too) as one area, so that XOR inverts each point once.
     */
    public void draw(PDFReference pageRef, AWTGraphics g) {
        Area area = new Area();
        for (int i = 0; i < runs.size(); i++) {
            Run run = (Run) runs.elementAt(i);
            if (run.pageRef != pageRef)
                continue;
            String text = run.wordy.getText();
            FloatRect line = null;
            // A run may reach past the text; only characters that exist are drawn.
            for (int k = run.start; k < run.start + run.length && k < text.length(); k++) {
                FloatRect b = run.wordy.getCharBox(k);
                // A line ends at a box-less newline or at a box off the line so far. Other
                // characters without a box join the line.
                if (line != null && (b == null ? text.charAt(k) == '\n' : !sameLine(line, b))) {
                    addRect(area, line);
                    line = null;
                }
                if (b != null)
                    line = line == null ? b : line.union(b);
            }
            if (line != null)
                addRect(area, line);
        }
        // All lines go into one area, so overlapping boxes are filled once and XOR does not invert
        // them back.
        g.getGraphics2D().fill(area);
    }

    private static boolean sameLine(FloatRect a, FloatRect b) {
        float overlap = Math.min(a.getyMax(), b.getyMax()) - Math.max(a.getyMin(), b.getyMin());
        // The boxes are on one line when their vertical overlap exceeds half the shorter height.
        // For y 0–10 and 6–16 the overlap is 4, under 5, so they are on different lines.
        return overlap > 0.5f * Math.min(a.height(), b.height());
    }

    private static void addRect(Area area, FloatRect r) {
        area.add(new Area(new Rectangle2D.Float(r.getxMin(), r.getyMin(), r.width(), r.height())));
    }

    /** The selected text, a run a line, in the order the runs were added. */
    String getText() {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < runs.size(); i++) {
            Run run = (Run) runs.elementAt(i);
            String text = run.wordy.getText();
            int end = Math.min(run.start + run.length, text.length());
            // A newline goes between runs, never before the first.
            if (i > 0)
                s.append('\n');
            // Start is clamped into [0, end], so a run past the text adds "". For text length 5,
            // start 7, length 3: end is 5 and substring(5, 5).
            s.append(text.substring(Math.max(0, Math.min(run.start, end)), end));
        }
        return s.toString();
    }
}
