/*
 * Opens a four-pane debug window over a list of content elements: a scrollable selector grid, a
 * content view, a graphics-state view and a stream inspector. All four are wired to one shared
 * selection index that starts at -1. Clicking a row in the grid changes that index. The derived
 * VInspectedContent turns the index into the chosen element, and VContentStream turns that element
 * into a stream factory covering only its byte range of the complete stream. Closing the window
 * undoes the viewer and image registrations made at construction.
 */
package com.adobe.acrobat.debug;

import com.adobe.acrobat.Viewer;
import com.adobe.acrobat.bytearray.ByteRangeInputStream;
import com.adobe.acrobat.bytearray.ContiguousByteRange;
import com.adobe.acrobat.page.Content;
import com.adobe.acrobat.page.ContentArray;
import com.adobe.acrobat.page.VContent;
import com.adobe.acrobat.page.VContentArray;
import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.acrobat.vtypes.VAffineTransform;
import com.adobe.acrobat.vtypes.VFloatRect;
import com.adobe.pe.awt.PEFrame;
import com.adobe.pe.awt.ScrollerLogic;
import com.adobe.pe.awt.VScrollPane;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.util.StreamFactory;
import com.adobe.pe.vtypes.VInt;
import com.adobe.pe.vtypes.VStreamFactory;
import com.adobe.util.ImageUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;

public class PDFContentInspector extends PEFrame {
  private PDFReference ref;
  private VContentArray vContent;
  private VContent vContentObj;
  private VInt vSelectionIndex;
  private VStreamFactory vStreamFactory;
  private ContentSelectorGrid contentSelector;
  private ContentView contentView;
  private GStateView gStateView;

  /**
   * Undoes the two registrations made at the end of the constructor when the user closes the
   * window.
   */
  static class MyWindowAdapter
                                    extends WindowAdapter {
    private final PDFContentInspector inspector;

    MyWindowAdapter(PDFContentInspector inspector) {
      super();
      this.inspector = inspector;
    }
    public void windowClosing(WindowEvent e) {
      ImageUtil.unregisterRootComponent(inspector);
      Viewer.unregisterViewerWindow(inspector);
    }
  }

  class VContentStream extends VStreamFactory {
    /**
     * Supplies bytes s through e of a larger stream: each getInputStream call opens the complete
     * stream again and positions it at the range start.
     */
    class SubstreamFactory extends StreamFactory {
      private ContiguousByteRange br;
      private StreamFactory completeStream;

      SubstreamFactory(StreamFactory sf, int s, int e) {
        this.br = new ContiguousByteRange(s,e);
        this.completeStream = sf;
      }
      public InputStream getInputStream() throws Exception {
        InputStream str = completeStream.getInputStream();
        long skip = br.getStart();
        // InputStream.skip may skip fewer bytes than asked, so it is repeated until the start is
        // reached; a return of zero or less ends the loop early.
        while (skip > 0) {
          long ss = str.skip(skip);
          if (ss <= 0) break;
          skip -= ss;
        }
        return new ByteRangeInputStream(str, br);
      }
    }
    protected final StreamFactory computeStreamFactory(Requester x) throws
                                                                           Exception {
      Content content = vContentObj.contentValue(x);
      // With nothing selected there is no element, so no substream factory is produced.
      if (content == null) return null;
      StreamFactory completeStream = vStreamFactory.streamFactoryValue(x);
      return new SubstreamFactory(completeStream,
                                  content.streamStart,
                                  content.streamEnd);
    }
  }
  class VInspectedContent extends VContent {
    protected final Content computeContent(Requester x) throws
                                                                        Exception {
      int selectionIndex = vSelectionIndex.intValue(x);
      // -1 is the "nothing selected" value the constructor starts with, so no element is looked
      // up.
      if (selectionIndex == -1) return null;
      ContentArray ca = vContent.contentArrayValue(x);
      return ca.nthContent(selectionIndex);
    }
  }
  static private final String
                                            Page_K = "Page",
                                             XObject_K = "XObject",
                                             Form_K = "Form";

  public PDFContentInspector(
                             VContentArray vContent,
                             VFloatRect vFloatRect,
                             VAffineTransform vAffineTransform,
                             VStreamFactory vStreamFactory) throws
                                                                       Exception {
    super("Contents Inspector", true);
    this.ref = ref;
    this.vContent = vContent;
    this.vStreamFactory = vStreamFactory;

    // GridLayout fills left to right, top to bottom: selector top-left, content view top-right,
    // graphics-state view bottom-left, stream inspector bottom-right.
    setLayout(new GridLayout(2,2));
    setBounds(0,0,500,500);
    setLocation(10,300);
    setVisible(true);
    // One shared index is handed to the grid, the content view and the derived content, so a press
    // in the grid is seen by every pane.
    vSelectionIndex = new VInt(-1);
    vContentObj = new VInspectedContent();

    contentSelector = new ContentSelectorGrid(vContent,vSelectionIndex);
    // The grid's pixel height is passed to the scroller logic with left and top pegging.
    ScrollerLogic sl = new ScrollerLogic(
                                         null,
                                         contentSelector.vHeight,
                                         ScrollerLogic.kPegLeft,
                                         ScrollerLogic.kPegTop
                                        );
    Component sp 
              = new VScrollPane(sl,contentSelector); 
    sp.setBackground(Color.white);
    add(sp);
    contentView = new ContentView(vFloatRect,vAffineTransform,vContent,vSelectionIndex);
    add(contentView);
    gStateView = new GStateView(vContentObj,vContent);
    add(gStateView);
    // The stream inspector receives the derived per-element substream, so it shows only the
    // selected element's bytes.
    add(new PDFStreamInspector(new VContentStream(), null));
    // Both registrations are undone in MyWindowAdapter.windowClosing.
    Viewer.registerViewerWindow(this);
    ImageUtil.registerRootComponent(this);
    addWindowListener(new MyWindowAdapter(this));
  } 
}
