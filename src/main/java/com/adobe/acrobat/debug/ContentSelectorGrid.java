/*
 * Draws a scrollable column of fixed 12-pixel rows, one per element of the observed content array,
 * with each element's index on the left and its short description right-aligned. A mouse press
 * lets the user set the shared selection index. The press runs a transaction that writes the index
 * of the row under the pointer into vSelectionIndex. change then reads the array and the index
 * through the requester and repaints the old and new selected rows, and paint draws only the rows
 * the clip rectangle touches. vHeight exposes the total pixel height, row count times row height,
 * to the scroller the grid sits in.
 */
package com.adobe.acrobat.debug;

import com.adobe.acrobat.page.Content;
import com.adobe.acrobat.page.ContentArray;
import com.adobe.acrobat.page.ContentInspectorFriend;
import com.adobe.acrobat.page.VContentArray;
import com.adobe.acrobat.util.Log;
import com.adobe.pe.awt.StrobeContainer;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VObserver;
import com.adobe.pe.notify.VStrobe;
import com.adobe.pe.notify.VStrobeAsync;
import com.adobe.pe.vtypes.VInt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

class ContentSelectorGrid extends Canvas implements
                                    com.adobe.pe.notify.VObserver,
                                    com.adobe.pe.awt.StrobeContainer {
  /**
   * Every row is this tall, and the pixel-to-row mapping in getCellAtY, getRectangleForCell and
   * the height value all depend on it.
   */
  private static final int kRowHeight = 12;
  public VInt vHeight;

  private VContentArray vContent;
  VInt vSelectionIndex;
  
  private static Font indexFont
                           = new Font("Helvetica", Font.BOLD, ContentSelectorGrid.kFontSize);
  private static Font descFont
                           = new Font("Helvetica", Font.PLAIN, ContentSelectorGrid.kFontSize);
  static Font unknownDescFont
                           = new Font("Helvetica", Font.ITALIC, ContentSelectorGrid.kFontSize);
  private static final int kFontSize = 11;
  private static final int kInset = 2;

  /**
   * Row currently drawn highlighted, or -1 for none; change repaints it before overwriting it so
   * the old highlight gets erased.
   */
  private int lastSelectedCell = -1;
  private VStrobe strobe;

  private com.adobe.acrobat.page.ContentArray contentArray;
  private Vector contentCells = new Vector();
  private MouseAdapter mouseAdapter = new ContentSelectorGridMouseAdapter(this);

  ContentSelectorGrid(VContentArray vContent, VInt vSelectionIndex) throws Exception {
    super();
    this.vContent = vContent;
    this.vSelectionIndex = vSelectionIndex;
    vHeight = new VContentSelectorGridHeight();
    // The asynchronous strobe is built with this grid as its observer; setStrobeActive switches it
    // on or off within a transaction.
    strobe = new VStrobeAsync(this);
    addMouseListener(mouseAdapter);
  }
  public void change(Requester requester) {
    try {
      ContentArray newContentArray = vContent.contentArrayValue(requester);
      // A different array object means any row may have changed, so the whole canvas is repainted
      // rather than single rows.
      if (newContentArray != contentArray) {
        // nothing to restrict the repaint, draw everything
        repaint();
      }
      contentArray = newContentArray;
      // The previous row is queued for repaint here, and because paint runs later with the new
      // lastSelectedCell, that row is redrawn without the green background.
      if (lastSelectedCell != -1) {
        Rectangle r = getRectangleForCell(lastSelectedCell);
        repaint(r.x, r.y, r.width, r.height);
      }
      // establish current state, and highlight as selected
      lastSelectedCell = vSelectionIndex.intValue(requester);
      if (lastSelectedCell != -1) {
        Rectangle r = getRectangleForCell(lastSelectedCell);
        repaint(r.x, r.y, r.width, r.height);
      }      
    } catch (Exception e) {
      Log.clog("ContentSelectorGrid.change: " + e.toString());
    }
  }
  private void drawCell(Graphics g, Rectangle r, int cellIndex)
      throws Exception {
    // Only the selected row gets a green background; the pen is reset to black so the text drawn
    // next stays readable.
    if (cellIndex == lastSelectedCell) {
      g.setColor(Color.green);
      g.fillRect(r.x, r.y, r.width, r.height);
      g.setColor(Color.black);
    }
    
    Content nthContent = contentArray.nthContent(cellIndex);
    g.setFont(indexFont);

    // Index text starts kInset pixels from the left with its baseline kInset above the row's
    // bottom; for row 2 (y 24) the baseline is 24 + 12 - 2 = 34.
    g.drawString(String.valueOf(cellIndex),
                         r.x + kInset,
                         r.y + r.height - kInset);
    String s;
    // Content that does not implement ContentInspectorFriend offers no description, so a
    // placeholder in italics is drawn instead.
    if (nthContent instanceof ContentInspectorFriend) {
      s = ((ContentInspectorFriend)nthContent).getShortDescription();
      g.setFont(descFont);
    } else {
      s = "<< unknown content >>";
      g.setFont(unknownDescFont);
    }

    // Width is measured with whichever font was just set, so the right alignment matches the text
    // actually drawn.
    int strWidth = g.getFontMetrics().stringWidth(s);
    
    g.drawString(s,
                 r.x + r.width - strWidth - kInset,
                 r.y + r.height - kInset);
    
  }
  // returns -1 if y is out of range
  int getCellAtY(int y) throws Exception {
    // returns -1 if the cell at y is nonexistent
    int cell = y/kRowHeight;
    // Integer division maps pixels to rows, e.g. y = 30 gives 30 / 12 = 2; a row at or past
    // numElements yields -1.
    if (cell >= 0 && cell < contentArray.numElements())
      return cell;
    else
      return -1;
  }
  /**
   * Rows span the canvas's current full width; row 3 covers y 36 through 47.
   */
  private Rectangle getRectangleForCell(int cell) {
    return new Rectangle(
                         0,
                         cell * kRowHeight,
                         getSize().width,
                         kRowHeight);
  }
  public void paint(Graphics g) {
    try {
      if (contentArray == null) return;
      // Only rows meeting the clip are redrawn, which keeps the single-row repaints requested by
      // change cheap.
      Rectangle clipRect = g.getClipBounds();
      
      int first = getCellAtY(clipRect.y);
      int last  = getCellAtY(clipRect.y + clipRect.height);
      // if range is out of range, default to earlier or later
      if (first < 0) first = 0;
      if (last == -1) last = contentArray.numElements() - 1;
      
      for (int cellIndex = first; cellIndex <= last; cellIndex++) {
        drawCell(g,getRectangleForCell(cellIndex),cellIndex);
      }
    } catch (Exception e) {
      Log.clog("ContentSelectorGrid.paint: " + e.toString());
    }
  }
  public void setStrobeActive(Transaction transaction, boolean active) {
    strobe.setActive(transaction, active);
  }
  /**
   * Pixel height recomputed from the element count, e.g. 5 elements give 5 * 12 = 60; the
   * inspector passes it to the scroller that holds this grid.
   */
  class VContentSelectorGridHeight extends VInt {
    protected final int computeInt(Requester x) throws Exception {
      ContentArray ca = vContent.contentArrayValue(x);
      return ca.numElements() * kRowHeight;
    }
  }
  static class ContentSelectorGridMouseAdapter
                              extends MouseAdapter {
    final ContentSelectorGrid grid;
    ContentSelectorGridMouseAdapter(ContentSelectorGrid grid) {
      this.grid = grid;
    }
    public void mousePressed(MouseEvent e) {
      try {
        new com.adobe.pe.notify.Transactor() {
          protected void buildChanges(Transaction t) throws Exception {
            // Presses below the last row map to -1 and leave the selection unchanged; a valid row
            // is written inside the transaction.
            int cell = grid.getCellAtY(e.getY());
            if (cell != -1)
              grid.vSelectionIndex.setIntValue(t,cell);
          }
        }.execute(null);
      } catch (Exception x) {
        Log.clog("ContentSelectorGrid.mouseClicked: "
                                          + x.toString());
      }
    }    
  }
}
