package com.adobe.acrobat.gui;

import com.adobe.acrobat.pdf.Document;
import com.adobe.acrobat.pdf.VAdditionalAction;
import com.adobe.acrobat.pdf.VPageProps;
import com.adobe.acrobat.pdf.VPageRefByNum;
import com.adobe.acrobat.pdf.VPageTreeNodeProps;
import com.adobe.acrobat.pdfobjstore.PDFObjStore;
import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.acrobat.pdfobjstore.VPDFReference;
import com.adobe.acrobat.sidecar.AffineTransform;
import com.adobe.acrobat.sidecar.FloatPoint;
import com.adobe.acrobat.sidecar.FloatRect;
import com.adobe.acrobat.util.Util;
import com.adobe.acrobat.vtypes.VFloatRect;
import com.adobe.pe.awt.MessageDialog;
import com.adobe.pe.awt.MouseTransactionClient;
import com.adobe.pe.awt.ScrollerLogic;
import com.adobe.pe.awt.StatusTextProvider;
import com.adobe.pe.awt.VCursor;
import com.adobe.pe.awt.VPoint;
import com.adobe.pe.awt.VRectangle;
import com.adobe.pe.extend.Extensible;
import com.adobe.pe.extend.ExtensibleProxy;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.Transactor;
import com.adobe.pe.notify.VChange;
import com.adobe.pe.notify.VSynchronizer;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;
import com.adobe.pe.painting.Painting;
import com.adobe.pe.painting.VPainting;
import com.adobe.pe.painting.VPaintingChain;
import com.adobe.pe.painting.VTranslatedPainting;
import com.adobe.pe.util.PEUtil;
import com.adobe.pe.vtypes.VFloat;
import com.adobe.pe.vtypes.VInt;
import com.adobe.pe.vtypes.VString;
import com.adobe.util.MemUtil;
import com.adobe.util.WeakRef;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.InterruptedIOException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

/**
  Instances of this class are the views of documents and serve
  as document navigators.
  <P>
*/
public class PageView implements Extensible, StatusTextProvider {

    // page layout values
    public final static String SinglePage_K = "SinglePage";
    public final static String OneColumn_K = "OneColumn";
    public final static String TwoColumnLeft_K = "TwoColumnLeft";
    public final static String TwoColumn_K = "TwoColumn";
    public final static String TwoColumnRight_K = "TwoColumnRight";

    // Galley's Scale Options
    public final static String FixedZoom_K = "FixedZoom";
    public final static String FitPage_K = "FitPage";
    public final static String FitVisible_K = "FitVisible";
    public final static String FitWidth_K = "FitWidth";
    public final static String FitVisibleWidth_K = "FitVisibleWidth";
    public final static String FitHeight_K = "FitHeight";
    public final static String FitVisibleHeight_K = "FitVisibleHeight";

    /**
      The lowest allowed scale in AcroView (1/12).
    */
    static public float kMinimumZoom = 1.0f/12.0f;

    /**
      The highest allowed scale in AcroView (800%).
    */
    static public float kMaximumZoom = 8.0f;

    /**
      The number of pixels from the side of the viewport to the edge of
      the viewport's set of columns.
    */
    static final int kHGutterMargin = 5;

    /**
      The number of pixels from the top of the viewport to the top of
      the first row.
    */
    static final int kVGutterMargin = 5;

    /**
      The number of pixels between two pages horizontally.
    */
    static final int kHInterpageMargin = 6;

    /**
      The number of pixels between two pages vertically.
    */
    static final int kVInterpageMargin = 6;

    /**
      The number of pixels allotted for the border around a page.
    */
    static final int kPageBorderThickness = 1;

    /**
      The width of the drop shadow in pixels.
    */
    static final int kDropShadowThickness = 2;

      private Component component;
      // the "component" is the visible window we're displaying
      // the extension proxy is created when a viewer extension
      // calls the getExtensionData method of this class.
      private ExtensibleProxy exProxy = null;

    // what is currently being asked for
    private VString vInScaleType;
    private VFloat vInScale;
    private VFloat vScale;
    private VInt vInCurrPage;
    private VInt vCurrPage;
    private VString vPageLayout;
    private VRectangle vContentBounds;

    // This is the user space (100%) geometry
    VGalleySpecUserSpace vGalleySpecUserSpace;

    // This is in device space
    VGalleySpecDeviceSpace vGalleySpecDeviceSpace;

    // The list of ornaments
    VOrnamentList vOrnaments = new VGalleyOrnaments();

    VPainting vOrnamentPainting = new VPainting()
    {
        protected Painting computePainting(Requester requester)
					throws Exception
	    {
            return vOrnaments.ornamentListValue(requester).getVPainting().
                    paintingValue(requester);
        }
    };

    private VPainting vPainting;

    /**
      The rectangle, in column/row coordinates, of the page cells
      visible in the aperture.
    */
    private VRectangle vVisiblePagesRect = new VVisiblePagesRectangle();

    private Vector visPageCache = new Vector(0,50);

        private VVisiblePages vVisiblePages = new VVisiblePages();

    private VHoveredOverOrnament vHoveredOverOrnament =
            new VHoveredOverOrnament();

        VSynchronizer mouseSynchronizer = new VSynchronizer();
    private VCursor vCursor = new VPageViewCursor();
    private VPoint vMouseHoverPosition = new VPoint(null);
    private VSelection vSelection = new VSelection(null);

    private AcroViewContext context;

    VInt vGalleyWidth;
    VInt vGalleyHeight;

    private ScrollerLogic scrollerLogic;

    static final String C_K = "C";
    static final String O_K = "O";

    private VSynchronizer openActionSynchronizer = new VSynchronizer(true, true);

    private VInt vNavigationSuspensionCounter = new VInt(0);

    private VPDFReference vLastMostVisiblePage = new VPDFReference(null);

    /**

      Constructs a viewport view hooked to a given context.
	  @param context The Acroview Context
      @throws Exception A problem occurred creating property settables
    */
    PageView(AcroViewContext context, Requester requester)
                            throws Exception
    {
        this.context = context;

        // Initialize the view settables
        //
        // Restore default page layout
        //
        String defPageLayout = ReaderPrefs.fDefPageLayout.stringValue(requester);
        vPageLayout = new VString(defPageLayout);

        vInCurrPage = new VInt(0);

        //
        // Restore default zoom value
        //

        ZoomValueSpec zoomSpec = ReaderPrefs.fDefaultZoom.zoomValueSpecValue(requester);
        vInScaleType = new VString(zoomSpec.zoomType);
        vInScale = new VFloat(zoomSpec.zoomLevel);

        vCurrPage = new VCurrPage();

        vGalleySpecUserSpace = new VGalleySpecUserSpace();
        vGalleySpecDeviceSpace = new VGalleySpecDeviceSpace();

        // These sizes come from the device-space layout. They give the scroller its scrollable
        // extent and change whenever scale or layout changes.
        vGalleyWidth = new VGalleySize(true);
        vGalleyHeight = new VGalleySize(false);

        // add the zoomed size of the Galley to the field,
        // since it may be larger (or smaller) than the viewport

        scrollerLogic = new ScrollerLogic(vGalleyWidth, vGalleyHeight,
                                          ScrollerLogic.kCenter, ScrollerLogic.kCenter);
        vScale = new VScale();

        // Set up the painting to display the galley, including visible ornaments.

        VGalleyPainting paintGalley = new VGalleyPainting(this);

        VPaintingChain paintGalleyAndOrn =
                new VPaintingChain(vOrnamentPainting, paintGalley);

        // The combined painting is shifted by the scroller's output offsets, so galley coordinates
        // map to window coordinates through the scroll position.
        vPainting = new VTranslatedPainting(paintGalleyAndOrn,
                scrollerLogic.vHOutValue, scrollerLogic.vVOutValue);
    }

    /**
     * When any part of the page rectangle is already in the aperture, the current aperture origin
     * is returned, so callers do not scroll.
     */
    private Point computeDesiredScrollPos(int pageNum, Requester requester)
                    throws Exception
    {
        Rectangle aperture = getAperture(requester);

        Rectangle vPageRect = getPageRectangle(pageNum, requester);

        int scrollX = aperture.x;
        int scrollY = aperture.y;

        // Only scroll when the page is not already in the aperture.
        if (!aperture.intersects(vPageRect)) {
            // align just above and left of the page's cell
            scrollX = vPageRect.x - kPageBorderThickness - 3;
            // The offset of 4 is the one-pixel page border plus a 3-pixel gap. Example: a page
            // rectangle at (311, 15) gives a scroll position of (307, 11).
            scrollY = vPageRect.y - kPageBorderThickness - 3;
        }
        return new Point(scrollX, scrollY);
    }

    /**
      Creates a <tt>Dictionary</tt> containing key/value pairs for
      the parameters of the current context.
	  @param requester The required requester to be passed to get values
      @return Dictionary populated with the correct values
    */
    public Dictionary createActionParamsDictionary(Requester requester)
                            throws Exception
    {
        Dictionary dict = context.createActionParamsDictionary(requester);

        // always hang the current viewport in the context.

        dict.put("PageView", this);
        dict.put("VisiblePage", getVisiblePage(getCurrentPage(requester)));
        return dict;
    } // createActionParamsDictionary

    MouseTransactionClient createMouseTransactionClient(Transaction transaction,
                                    MouseEvent event) throws Exception
    {
        // make the page under the mouse the current page
        int pageNum = findPage(event.getPoint(), transaction);
        // The page under the mouse becomes current before any ornament or tool sees the event. A
        // click outside all visible cells leaves it unchanged.
        if (pageNum >= 0) {
            vInCurrPage.setIntValue(transaction, pageNum);
        }
        MouseTransactionClient theClient =
                getOrnamentMouseTransactionClient(transaction, event);
        // Ornaments under the point get the first chance at the event. The tool is asked only when
        // none of them claims it, and the tool may be null.
        if (theClient == null) {
            Tool vTool = (context.getVTool()).toolValue(transaction);
            if (vTool != null) {
                theClient =
                    vTool.wantsMouseTransactionControl(transaction, this, event);
            }
        }
        return theClient;
    }

    /**
      For debugging purposes only.
      @return state of the PageView
    */
    public String dumpState(Requester requester) throws Exception {
        Rectangle ap = getAperture(requester);
        String s = "Aperture: (" + ap.x + ", " + ap.y +
                                 ", " + ap.width +
                                 ", " + ap.height + ")\n";

        Dimension galley = new Dimension(vGalleyWidth.intValue(requester),
                                         vGalleyHeight.intValue(requester));

        s += "Galley size: " + "(" + galley.width + ", " +
                                     galley.height + ")\n";
        return s;
    }

    /**
      Determines if <tt>PageView</tt> has any extension data for the key.

      @param key the String that is the key
      @return true if data exists for this <tt>Extensible</tt>
    */
    public boolean extensionDataIsAvailable(String key) {
		return exProxy != null && exProxy.extensionDataExistsFor(key);
    }

    /**
      Given a point in this window's coordinate system, return the number
      of the visible page whose cell contains the point.
      @param windowPt Desired point in the window
      @param requester Required requester to be passed to get values
      @return page number containing the desired point, or -1
    */
    public int findPage(Point windowPt, Requester requester)
                            throws Exception
    {
        // Only pages with visible cells are searched, so a point over an off-screen cell returns
        // -1. The first visible page containing the point wins.
        int n = vVisiblePages.numVisiblePages(requester);
        for(int i = 0; i < n; i++) {
            VisiblePage vp = vVisiblePages.NthVisiblePage(i, requester);
            if (vp.vPageCellRectangle.rectangleValue(requester).contains(windowPt))
                return vp.pageNum;
        }
        return -1;
    }

    /** The numbers of the pages whose cells are visible, row by row, left to right. */
    int[] getVisiblePageNumbers(Requester requester) throws Exception
    {
        int n = vVisiblePages.numVisiblePages(requester);
        int[] pages = new int[n];
        for (int i = 0; i < n; i++)
            pages[i] = vVisiblePages.NthVisiblePage(i, requester).pageNum;
        return pages;
    }

    public PDFReference findPageRef(Point windowPt, Requester requester)
                            throws Exception
    {
        int n = findPage(windowPt, requester);
        if (n == -1) {
            return null;
        }
        return VPageRefByNum.getVPageRefByNum(getPDFObjStore(requester),
                n).pdfReferenceValue(requester);
    }

    /**
      Returns the context this <tt>PageView</tt> belongs to.
      @return The current context
    */
    public AcroViewContext getAcroViewContext() {
        return context;
    }

    /**
      The region visible to the receiver in a view
      @param requester The required requester to be passed to get values
      @return Rectangle representing the aperture of the <tt>PageView</tt>
    */
    public Rectangle getAperture(Requester requester) throws Exception {
        return scrollerLogic.vApertureRectangle.rectangleValue(requester);
    }

    /**
      Returns, as a <tt>FloatRect</tt>, the visible area of a page in a given view.

      @param num The desired page number
      @param requester The required requester to be passed to get values
      @return The defined <tt>FloatRect</tt> object rectangle visible for this page
    */
    public FloatRect getAperturePageSpace(int num, Requester requester)
                            throws Exception
    {
        // The range check comes before getVisiblePage, so out-of-range numbers never add cache
        // slots.
        if(num >= 0 && num < getNumPages(requester)) {
            VisiblePage vp = getVisiblePage(num);
            if (vp != null) {
                return vp.vAperturePageSpace.floatRectValue(requester);
            }
        }
        return null;
    }

    /**
      Returns the size of the aperture.
      @param requester The required requester to be passed to get values
      @return The <tt>Dimension</tt> of the aperture
    */
    public Dimension getApertureSize(Requester requester) throws Exception {
        return scrollerLogic.vAperture.dimensionValue(requester);
    }

    /**
      Returns the number of the <i>current</i> page for this view.

      @return The defined current page number is returned.
    */
    public int getCurrentPage(Requester requester) throws Exception {
        return vCurrPage.intValue(requester);
    }

    public PDFReference getCurrentPageRef(Requester requester)
                            throws Exception
    {
        int n = getCurrentPage(requester);
        // A current page of -1 means the document has no pages.
        if (n == -1) {
            return null;
        }
        return getPageRef(n, requester);
    }

    public Component getDisplayComponent() {
        return component;
    }

    /**
      Retrieves the <tt>Extensible</tt> data for the key.

      @param key the String for the key
      @return the entirety of data in an Object if any
    */
    public Object getExtensionData(String key) {
		// The proxy is created lazily. Until getExtensionData is first called,
		// extensionDataIsAvailable returns false for every key.
		if (exProxy == null) {
			exProxy = new ExtensibleProxy(this);
		}
        return exProxy.getExtensionDataFor(key);
    }

    public AffineTransform getGalleyTransform(int num, Requester requester)
                            throws Exception
    {
        if(num >= 0 && num < getNumPages(requester)) {
            VisiblePage vp = getVisiblePage(num);
            if (vp != null) {
                return vp.vGalleyTransform.affineTransformValue(requester);
            }
        }
        return null;
    }

    /**
      The maximum legal value for the horizontal scroll for the frame of
      this view.

      @param requester The required requester to be passed to get values
      @return The maximum horizontal scroll value in form of an integer
    */
    public int getHScrollMax(Requester requester) throws Exception {
        return scrollerLogic.getHScrollMax(requester);
    }

    /**
      Returns the ornament the mouse is currently hovering over, if any.
      @param requester The required requester to be passed to get values
      @return The hovered over ornament of the <tt>PageView</tt>
    */
    public Ornament getHoveredOverOrnament(Requester requester)
                            throws Exception {
        return vHoveredOverOrnament.ornamentValue(requester);
    }

    //! returns the location of a column in the galley
    int getNthColumnStart(int whichOne, Requester requester) throws Exception {
        return vGalleySpecDeviceSpace.NthColumnStart(whichOne, requester);
    }

    int getNthColumnWidthDeviceSpace(int whichOne, Requester requester)
                            throws Exception
    {
        return vGalleySpecDeviceSpace.NthColumnWidth(whichOne, requester);
    }

    double getNthColumnWidthUserSpace(int whichOne, Requester requester)
                            throws Exception
    {
        return vGalleySpecUserSpace.NthColumnWidth(whichOne, requester);
    }

    int getNthRowHeightDeviceSpace(int whichOne, Requester requester)
                            throws Exception
    {
        return vGalleySpecDeviceSpace.NthRowHeight(whichOne, requester);
    }

    double getNthRowHeightUserSpace(int whichOne, Requester requester)
                            throws Exception
    {
        return vGalleySpecUserSpace.NthRowHeight(whichOne, requester);
    }

    //! returns the location of a row in the galley
    int getNthRowStart(int whichOne, Requester requester) throws Exception {
        return vGalleySpecDeviceSpace.NthRowStart(whichOne, requester);
    }

    public int getNumColumns(Requester requester) throws Exception {
        return vGalleySpecUserSpace.numColumns(requester);
    }

    /**
      Returns the number of pages in the underlying document, or 0 if
      there is none.

      @param requester The required requester to be passed to get values
      @return The number of pages of the document
    */
    public int getNumPages(Requester requester) throws Exception {
		PDFObjStore objStore = context.getPDFObjStore(requester);
        // With no object store, the view behaves as a document of zero pages.
        if (objStore == null) {
            return 0;
        }
		return Document.getNumPages(objStore).intValue(requester);
    }

    public int getNumRows(Requester requester) throws Exception {
        return vGalleySpecUserSpace.numRows(requester);
    }

    public FloatPoint getOriginForPage(int num, Requester requester)
                            throws Exception
    {
        if(num >= 0 && num < getNumPages(requester)) {
            VisiblePage vp = getVisiblePage(num);
            if (vp != null) {
                return vp.vPageOrigin.floatPointValue(requester);
            }
        }
        return null;
    }

    //
    // Ornament stuff
    //

    OrnamentList getOrnamentList(int num, Requester requester)
                            throws Exception
    {
        if(num >= 0 && num < getNumPages(requester)) {
            VisiblePage vp = getVisiblePage(num);
            if (vp != null) {
                return vp.vPageOrnaments.ornamentListValue(requester);
            }
        }
        return null;
    }

    public MouseTransactionClient getOrnamentMouseTransactionClient(
                        Transaction transaction, MouseEvent event)
			throws Exception
    {
        OrnamentList ol = vOrnaments.ornamentListValue(transaction);
        Point point = event.getPoint();
        Enumeration e = ol.getOrnaments();
        while (e.hasMoreElements()) {
            Ornament o = (Ornament) e.nextElement();
            Rectangle r = o.getVBounds().rectangleValue(transaction);
            if (r != null && r.contains(point)) {

                // Try to find an ornament whose bounds contain the cursor
                // location and which sets up a MouseTransaction.

                MouseTransactionClient mtc = o.wantsMouseTransactionControl(
                    transaction, event);

                if (mtc != null) {
                    return mtc;
                }
            }
        }
        return null;
    }

    /**
      Retrieves the <tt>PDFObjStore</tt> of this <tt>PageView</tt>'s context.

	  @param requester The required requester to be passed to get values
      @return The <tt>PDFObjStore</tt> for this Pageview's context
    */
    public PDFObjStore getPDFObjStore(Requester requester)
                            throws Exception
    {
        return context.getPDFObjStore(requester);
    }

    Rectangle getPageCellRectangle(int num, Requester requester)
                            throws Exception
    {
        if(num >= 0 && num < getNumPages(requester)) {
            VisiblePage vp = getVisiblePage(num);
            if (vp != null) {
                return vp.vPageCellRectangle.rectangleValue(requester);
            }
        }
        return null;
    }

    int getPageColumn(int num, Requester requester) throws Exception {
        if(num >= 0 && num < getNumPages(requester)) {
            VisiblePage vp = getVisiblePage(num);
            if (vp != null) {
                return vp.getColumn(requester);
            }
        }
        return -1;
    }

    /**
      Returns the page layout, one of the layout values defined as
      static final variables of this class.

      @param requester The required requester to be passed to get values
      @return The <tt>String</tt> naming the layout
    */
    public String getPageLayout(Requester requester) throws Exception {
        return vPageLayout.stringValue(requester);
    }

    /**
      Returns the index of the referenced page in the page tree.

	  @param ref the reference to the page for which to get the number
      @param requester The required requester to be passed to get values
      @return The page number of this reference
      @throws Exception if the reference is not a page in the page tree
    */
    public int getPageNum(PDFReference ref, Requester requester)
                            throws Exception
    {
        VPageTreeNodeProps np =
                VPageTreeNodeProps.getVPageTreeNodeProps(ref);
        // Only page leaves of the page tree are accepted. numPagesBefore then gives the zero-based
        // page number.
        if (!np.isPage(requester)) {
            throw new Exception("Page not in page tree");
        }
        return np.numPagesBefore(requester);
    }

    Painting getPagePainting(int num, Requester requester) throws Exception {
        if(num >= 0 && num < getNumPages(requester)) {
            VisiblePage vp = getVisiblePage(num);
            if (vp != null) {
                return vp.vPagePainting.paintingValue(requester);
            }
        }
        return null;
    }

    /**
      Computes and returns values representing where on the screen a page
      is displayed.

      @param aPageNum Number of desired page
      @param requester The required requester to be passed to get values
      @return Equivalent Rectangle representing page just defined
    */
    public Rectangle getPageRectangle(int aPageNum, Requester requester)
                            throws Exception
    {
        if(aPageNum >= 0 && aPageNum < getNumPages(requester)) {
            VisiblePage vp = getVisiblePage(aPageNum);
            if (vp != null) {
                return vp.vPageRectangle.rectangleValue(requester);
            }
        }
        return null;
    }

    public PDFReference getPageRef(int num, Requester requester)
                            throws Exception
    {
        PDFObjStore objStore = context.getPDFObjStore(requester);
        if (objStore == null) {
            return null;
        }
        return VPageRefByNum.getVPageRefByNum(objStore,
                    num).pdfReferenceValue(requester);
    }

    int getPageRow(int num, Requester requester) throws Exception {
        if(num >= 0 && num < getNumPages(requester)) {
            VisiblePage vp = getVisiblePage(num);
            if (vp != null) {
                return vp.getRow(requester);
            }
        }
        return -1;
    }

    /**
      Returns the current scale of this <tt>View</tt> .

      @param requester The required requester to be passed to get values
      @return Current scale in the form of a <tt>float</tt> 
    */
    public float getScale(Requester requester) throws Exception {
        return vScale.floatValue(requester);
    }

    public String getScaleType(Requester requester)
                            throws Exception
    {
        return vInScaleType.stringValue(requester);
    }

    /**
      Returns the scroll position for this <tt>PageView</tt> .

      @param requester The required requester to be passed to get values
      @return A <tt>Point</tt> object with the x offset and the y offset of this
    */
    public Point getScrollPosition(Requester requester) throws Exception {
        return new Point(
                scrollerLogic.vHOutValue.intValue(requester),
                scrollerLogic.vVOutValue.intValue(requester));
    }

    ScrollerLogic getScrollerLogic() {
        return scrollerLogic;
    }

    public Selection getSelection(Requester requester) throws Exception {
        return vSelection.selectionValue(requester);
    }

    /**
      Determines the page in the upper left of the galley.  In single page
      layout this is the current page; otherwise it is the negated start
      column, so a layout starting in the second column yields -1.

      @param requester The required requester to be passed to get values
      @return The number of the page in the upper left corner in form integer
    */
    public int getTopLeftPage(Requester requester) throws Exception {
        // The result feeds the cell index row * numColumns + column + topLeftPage. In two-column
        // layouts that start in the second column it is -1, so cell (0,0) maps to no page. In
        // single page layout the one cell maps to the current page.
        if(vPageLayout.stringValue(requester).equals(SinglePage_K)) {
            return vCurrPage.intValue(requester);
        } else {
            return -vGalleySpecUserSpace.startColumn(requester);
        }
    }

    public VCursor getVCursor() {
        return vCursor;
    }

    public VPoint getVMousePosition() {
        return vMouseHoverPosition;
    }

    /**
      Returns a settable for the painting.
      @return A <tt>VPainting</tt> object for this view
    */
    public VPainting getVPainting() {
        return vPainting;
    }

    /**
      The maximum legal value for the vertical scroll for the frame of
      this view.

      @param requester The required requester to be passed to get values
      @return value representing vertical maximum
    */
    public int getVScrollMax(Requester requester) throws Exception {
        return scrollerLogic.getVScrollMax(requester);
    }

    public VSelection getVSelection() {
        return vSelection;
    }

    /**
     * The cache is indexed by page number and holds WeakRef slots, so VisiblePage objects can be
     * collected once released. Negative numbers return null. Any other number always returns a
     * page object, creating one if needed.
     */
    VisiblePage getVisiblePage(int num) {
        VisiblePage vp = null;
        WeakRef weakRef = null;
        if (num >= 0) {
            if (visPageCache.size() > num) {
                weakRef = (WeakRef)visPageCache.elementAt(num);
                if (weakRef != null) {
                    vp = (VisiblePage)weakRef.get();
                }
            } else {
                // setSize pads the Vector with null slots, so asking for page 10 first leaves
                // slots 0 to 9 null.
                visPageCache.setSize(num + 1);
            }
            // A slot whose referent was collected reuses its existing WeakRef. A fresh WeakRef is
            // made only for a null slot.
            if (vp == null) {
                if (weakRef == null) {
                    weakRef = new WeakRef();
                    visPageCache.setElementAt(weakRef, num);
                }
                vp = new VisiblePage(this, num);
                weakRef.set(vp);
            }
        }
        return vp;
    }

    /**
      Returns the rectangle, in column/row coordinates, of the page cells
      visible in the aperture.

	  @param requester The required requester to be passed to get values
      @return Value representing the prementioned rectangle
    */
    public Rectangle getVisiblePagesRectangle(Requester requester)
                            throws Exception
    {
        return vVisiblePagesRect.rectangleValue(requester);
    }

    // Call suspendNavigation to avoid continuously validating
    // the view during a set of navigational changes; call resumeNavigation
    // when done.

    /**
      This will go to the desired page and scroll it into view if it
      is not already visible.

	  @param transaction transaction in which to perform the page navigation
      @param desiredPage Desired page to appear at the top-left of the window
    */
    public void goToPage(Transaction transaction, int desiredPage)
                            throws Exception
    {
        suspendNavigation(transaction);
        goToPageGalley(transaction, desiredPage);
        scrollTo(transaction, computeDesiredScrollPos(desiredPage, transaction));
        resumeNavigation(transaction);
    }

    /**
      Makes the desired page the current page without scrolling.

	  @param transaction transaction in which to perform the page navigation
      @param desiredPage Desired page
    */
    public void goToPageGalley(Transaction transaction, int desiredPage)
                            throws Exception
    {
        suspendNavigation(transaction);
        vInCurrPage.setIntValue(transaction, desiredPage);
        resumeNavigation(transaction);
    }

    /**
      Returns how many suspendNavigation calls are still awaiting their
      resumeNavigation.

	  @param transaction The transaction to read with
	  @return number of levels of suspension
    */
    public int navigationSuspensionDepth(Transaction transaction)
                            throws Exception
    {
        return vNavigationSuspensionCounter.intValue(transaction);
    }

    /**
      This determines if a page is currently scrolled into view in the
      current layout and scroll position.
      <p>
      If the page number is less than zero or out of range for this
      document, true is returned.
      <p>

      @param pageNum Given index that describes a page number
      @param requester The required requester to be passed to get values
      @return Boolean that says whether the page is in view or not
    */
    public boolean pageIsScrolledIntoView(int pageNum, Requester requester)
                            throws Exception
    {
        // Out-of-range or negative page numbers count as in view, so callers never try to scroll
        // to them.
        if (pageNum < 0 || getNumPages(requester) <= pageNum) {
            return true;
        }
        int numRows = vGalleySpecUserSpace.numRows(requester);
        int numColumns = vGalleySpecUserSpace.numColumns(requester);
        int topLeftPage = getTopLeftPage(requester);
        // With a single cell, only the page occupying it is in view.
        if (numRows == 1 && numColumns == 1) {
            return (topLeftPage == pageNum);
        } else if (pageNum < topLeftPage ||
                    ((topLeftPage +
                        (numRows * numColumns)) <= pageNum))
        {
            return false;
        } else {
            // If the page already overlaps the aperture, the desired position equals the aperture
            // origin. The test then amounts to whether the scroll position matches the aperture.
            Point vDesiredScrollPos =
                    computeDesiredScrollPos(pageNum, requester);
            return (getScrollPosition(requester).equals(vDesiredScrollPos));
        }
    }

    /**
     * The pending close action runs first, while the pages still exist. An empty rectangle is then
     * passed, so every cached page is released.
     */
    void performDocumentCloseAction(Transaction transaction)
                            throws Exception
    {
        performPendingPageCloseAction(transaction);
        releaseInvisiblePages(new Rectangle(0, 0, 0, 0), transaction);
    }

    /**
     * This looks up the page's additional-action entry ("C" or "O") and performs it. With no such
     * action it does nothing.
     */
    final void performPageAction(Transaction transaction,
                                    VisiblePage vp, String entry,
                                    boolean reportError)
                            throws Exception
    {
        PDFReference actionRef = 
			VAdditionalAction.getAdditionalAction(entry, vp.getPageRef(transaction), transaction);

        if (actionRef != null) {
            try {
                ActionHandler.performAction(transaction, actionRef,
                           vp.createActionParamsDictionary(transaction));
            }
            // pass these on without asking the user
            catch (WriteLockException e) {
                // Lock conflicts and interrupts are rethrown without a dialog, so the caller can
                // handle them.
                throw e;
            }
            catch (InterruptedException e) {
                throw e;
            }
            catch (InterruptedIOException e) {
                throw e;
            }
            catch (Throwable e) {
                // For any other failure, with reportError set, the user is asked whether to
                // continue. Choosing continue swallows the error and the navigation proceeds.
                boolean retry = false;
                if (reportError) {
                    String errorMessage =
                                Util.getAcroViewContextString(
                                "ErrorDialog:ContinueQuery",
                                PEUtil.getThrowableMessage(e, true));
                    retry = MessageDialog.run(PEUtil.getFrame(context.getRootComponent()),
                                Util.getAcroViewContextString("ErrorDialog:Title"),
                                errorMessage,
                                Util.getAcroViewContextString("ErrorDialog:Continue"));
                }
                if (retry) {
                    return;
                }
                // This line is reached when the user declines, or when reportError is false and no
                // dialog was shown. In both cases the transaction is told the error was reported,
                // and it is then rethrown.
                transaction.errorAlreadyReported(e);
                PEUtil.throwThrowable(e);
            }
        }
    }

    /**
     * This runs the close action ("C") of the page recorded at the outermost suspend. It then
     * schedules the open action ("O") of the current page in a later transaction through
     * openActionSynchronizer.
     */
    void performPendingPageCloseAction(Transaction transaction)
                            throws Exception
    {
        PDFObjStore objStore = getPDFObjStore(transaction);
        if (objStore == null) {
            return;
        }
        int vCurrentPageNum = getCurrentPage(transaction);
        PDFReference vCurrentPageReference = vCurrentPageNum == -1 ? null :
            VPageRefByNum.getVPageRefByNum(objStore,
                vCurrentPageNum).pdfReferenceValue(transaction);

        // The recorded page is read before it is cleared below. The comparison at the end uses
        // this value, not the cleared one.
        PDFReference vLastMostVisiblePageTemp =
                vLastMostVisiblePage.pdfReferenceValue(transaction);

        // run the close action of the page that was visible before
        if (vLastMostVisiblePageTemp != null) {
            // The close action runs only if the recorded page belongs to the object store now
            // shown. A page from a document that has since been replaced is skipped, but it is
            // still cleared.
            if (getPDFObjStore(transaction) ==
                                vLastMostVisiblePageTemp.getObjStore())
            {
                int lastNum =
                    VPageTreeNodeProps.getVPageTreeNodeProps(vLastMostVisiblePageTemp).
                    numPagesBefore(transaction);

                VisiblePage mostVisiblePage =
                        getVisiblePage(lastNum);

                if (mostVisiblePage != null) {
                    performPageAction(transaction, mostVisiblePage, C_K, true);
                }

            }
            vLastMostVisiblePage.
                    setReferenceValue(transaction, null);
        }

        // The new current page is recorded at once. A later navigation then treats it as the page
        // to close, even if its open action has not run yet.
        if (vLastMostVisiblePageTemp != vCurrentPageReference) {
            class TemporaryClass extends Transactor {
                public TemporaryClass(PDFReference vCurrentPageReference,
										PageView tmpeThis) {
                    currentPageReference = vCurrentPageReference;
                    this.view = tmpeThis;
                }

                protected void buildChanges(Transaction transaction)
                            throws Exception
                {
                    // When the recorded page has moved on before this transactor runs, the open
                    // action is dropped, so only the newest page gets one.
                    if (view.vLastMostVisiblePage.
                                    pdfReferenceValue(transaction) !=
                                    currentPageReference)
                    {
                        // the page changed again in the meantime
                        return;
                    }
                    if (currentPageReference != null) {

                        int currentPageNum =
                            VPageTreeNodeProps.getVPageTreeNodeProps(currentPageReference).
                            numPagesBefore(transaction);

                        VisiblePage currentPage =
                                        view.getVisiblePage(currentPageNum);
                        if (currentPage != null) {
                            view.performPageAction(transaction, currentPage,
                                O_K, true);
                        }

                    }
                    view.vLastMostVisiblePage.
                                    setReferenceValue(transaction,
                                    currentPageReference);
                } // buildChanges
                private PDFReference currentPageReference;
                private PageView view;
            }

            // the open action of the new page runs later, in its own transaction
            Transactor pageOpenAction =
                new TemporaryClass(vCurrentPageReference, this);

            vLastMostVisiblePage.
                                    setReferenceValue(transaction,
                                    vCurrentPageReference);

            // The transactor is handed to the synchronizer, so the open action runs in its own
            // transaction after this one.
            openActionSynchronizer.
                            setTransactor(transaction.getExecutionContext(),
                                            pageOpenAction);
        }
    }

    public String provideStatusString(Requester requester) throws Exception {
        return context.getVTool().toolValue(requester).getStatusString(this, requester);
    }

    /**
     * viewArea is in column/row cell coordinates. Each cached page that is locked and lies outside
     * it is told it is invisible and unlocked. A zero rectangle releases every page.
     */
    void releaseInvisiblePages(Rectangle viewArea, Requester requester)
                            throws Exception
    {
        for (int i = 0; i < visPageCache.size(); i++) {
            WeakRef weakRef = (WeakRef)visPageCache.elementAt(i);
            if (weakRef != null && weakRef.isLocked()) {
                VisiblePage vp = (VisiblePage)weakRef.get();
                if (vp != null) {
                    int row = vp.getRow(requester);
                    int column = vp.getColumn(requester);

                    if (row < viewArea.y ||
                        column < viewArea.x ||
                        row >= viewArea.y + viewArea.height ||
                        column >= viewArea.x + viewArea.width)
                    {
                        vp.pageIsInvisible(requester);
                        weakRef.unlockAll();
                    }
                }
            }
        }
    }

    /**
      Call this once for every suspendNavigation call when done
      navigating.

	  @param transaction transaction in which to perform the navigation
    */
    public void resumeNavigation(Transaction transaction)
                            throws Exception
    {
        int navigationSuspensionDepth =
                        vNavigationSuspensionCounter.intValue(transaction);

        vNavigationSuspensionCounter.setIntValue(transaction,
            navigationSuspensionDepth - 1);

        // Page actions and the painting computation happen only when the outermost suspension
        // ends. Nested navigation calls, such as goToPage calling goToPageGalley and scrollTo,
        // therefore trigger them once.
        if (navigationSuspensionDepth - 1 == 0) {
            PDFReference currentPageReference = getCurrentPageRef(transaction);
            PDFReference vLastMostVisiblePageTmp =  
                vLastMostVisiblePage.pdfReferenceValue(transaction);
            // References are compared by identity. Ending on the page that was current at the
            // outermost suspend runs no close or open action.
            if (currentPageReference != vLastMostVisiblePageTmp) {
                performPendingPageCloseAction(transaction);
            }

            // compute the painting once navigation has settled
            getVPainting().paintingValue(transaction);
        }
    }

    /**
      Scrolls the <tt>PageView</tt>   so that the upper left hand corner of
      the window corresponds to the supplied <tt>Point</tt>.

      @param transaction The transaction to set the value with
      @param where Given <tt>Point</tt> object
    */
    public void scrollTo(Transaction transaction, Point where)
                            throws Exception
    {
        suspendNavigation(transaction);
        scrollerLogic.vHInValue.setIntValue(transaction, where.x);
        scrollerLogic.vVInValue.setIntValue(transaction, where.y);
        resumeNavigation(transaction);
    }

    /**
      Scrolls the <tt>PageView</tt> so that a rectangle in page space is
      centered in the aperture, optionally zooming so that it fits first.

	  @param transaction The transaction in which to scroll the Pageview
	  @param aPageNum The number of the page to scroll to
	  @param select The <tt>FloatRect</tt> for which to scroll the page
	  @param zoomToFit Whether to zoom so the rectangle fits the aperture
    */
    public void scrollToPageSpaceRect(Transaction transaction,
                                    int aPageNum, FloatRect select,
                                    boolean zoomToFit)
                            throws Exception
    {
        suspendNavigation(transaction);
        goToPageGalley(transaction, aPageNum);
        PDFReference pageRef = getPageRef(aPageNum, transaction);
        Dimension aperture = getApertureSize(transaction);

        // With zoomToFit, the scale is chosen at 100% page geometry so the rectangle just fits.
        // Example: a 200 by 100 rectangle in an 800 by 600 aperture gives min(4, 6) = 4, within
        // the zoom clamp.
        if (zoomToFit) {
            FloatRect deviceSpaceRect =
                    select.transformRect(VPageProps.getDefaultTransform(pageRef).
                    affineTransformValue(transaction));
            setScale(transaction,
                Math.min(aperture.width/deviceSpaceRect.width(),
                         aperture.height/deviceSpaceRect.height()));
            // The second pass runs at the new scale and only centres the rectangle.
            scrollToPageSpaceRect(transaction, aPageNum, select, false);
        } else {
            FloatRect deviceSpaceRect = select.transformRect(
                getGalleyTransform(aPageNum, transaction));

            // This centres the rectangle. Example: xMin 1000, width 200 and an aperture 800 wide
            // give 1000 - 300 = 700.
            int scrollPosX = (int) (deviceSpaceRect.getxMin() +
                                    (deviceSpaceRect.width() - aperture.width)/2);
            int scrollPosY = (int) (deviceSpaceRect.getyMin() +
                                    (deviceSpaceRect.height() - aperture.height)/2);

            scrollTo(transaction, new Point(scrollPosX, scrollPosY));
        }
        resumeNavigation(transaction);
    }

    void setDisplayComponent(Component displayComponent) {
        component = displayComponent;
    }

	void setMouseHoverPosition(Transaction transaction, Point aMousePosition) 
					throws Exception
	{
        vMouseHoverPosition.setPointValue(transaction, aMousePosition);

        // A null position clears the stored point but leaves the hovered ornament as it was.
        if (aMousePosition != null) {
            OrnamentList ol = vOrnaments.ornamentListValue(transaction);
            Enumeration e = ol.getOrnaments();
            while (e.hasMoreElements()) {
                Ornament o = (Ornament) e.nextElement();
                Rectangle r = o.getVBounds().rectangleValue(transaction);
                if (r != null && r.contains(aMousePosition)) {
                    // The first ornament whose bounds contain the point and which accepts the
                    // hover becomes the hovered one. If none accepts, it is cleared.
                    if (o.mouseHover(transaction, aMousePosition)) {
                        vHoveredOverOrnament.setOrnamentValue(transaction, o);
                        return;
                    }
                }
            }

            vHoveredOverOrnament.setOrnamentValue(transaction, null);
        }
    }

    void setMouseHoverPosition(final Point aMousePosition) {

        Transactor transactor = new Transactor() {
            protected final void buildChanges(Transaction transaction)
                                            throws Exception
            {
                setMouseHoverPosition(transaction, aMousePosition);
            }
        };

        // This overload runs outside any transaction, so the update is queued on mouseSynchronizer
        // rather than applied directly.
        mouseSynchronizer.setTransactor(null, transactor);
    }

    /**
      Sets the page layout of the <tt>PageView</tt> to a given value.

      @param transaction The transaction to set the value with
      @param pagePresentationTag the given value
    */
    public void setPageLayout(Transaction transaction,
                                String pagePresentationTag)
                            throws Exception
    {
        // Documents with at most one page are always shown in SinglePage layout, whatever was
        // asked.
        if (getNumPages(transaction) <= 1) {
            pagePresentationTag = PageView.SinglePage_K;
        }
        if (!pagePresentationTag.equals(vPageLayout.stringValue(transaction))) {
            float pageScale = (float) 0.0;

            Rectangle ap = getAperture(transaction);
            Point menuPoint = new Point(ap.x+ap.width/2,
                                        ap.y+ap.height/2);
            int tempPage = findPage(menuPoint, transaction);

            suspendNavigation(transaction);
            if (tempPage >= 0) {
                Rectangle pageRect = getPageRectangle(tempPage, transaction);
                if (pageRect != null) {
                    menuPoint.x -= pageRect.x;
                    menuPoint.y -= pageRect.y;
                }
                pageScale = getScale(transaction);
            }

            // The layout changes the galley geometry, so the centre point is re-anchored
            // afterwards exactly as in setScale.
            vPageLayout.setStringValue(transaction, pagePresentationTag);

            if (tempPage >= 0) {
                // keep the point that was at the center of the aperture centered

                float scaleAdj = getScale(transaction)/pageScale;

                menuPoint.x=Math.round(scaleAdj*menuPoint.x)
                            - ap.width/2;
                menuPoint.y=Math.round(scaleAdj*menuPoint.y)
                            - ap.height/2;

                Rectangle pageRect = getPageRectangle(tempPage, transaction);
                if (pageRect != null) {
                    menuPoint.x += pageRect.x;
                    menuPoint.y += pageRect.y;
                }
                goToPageGalley(transaction, tempPage);
                scrollTo(transaction, menuPoint);
            }
            resumeNavigation(transaction);
        }
    }

    /**
      Sets the scale of the <tt>PageView</tt> to a given value.

      @param transaction Transaction in which to set the scale
      @param aScale The scale factor to zoom to
    */
    public void setScale(Transaction transaction, float aScale)
                            throws Exception
    {
        // A fit mode is switched to FixedZoom even when the requested number equals the stored
        // one. Only a FixedZoom already at aScale is left untouched.
        if (aScale != vInScale.floatValue(transaction) ||
            !FixedZoom_K.equals(vInScaleType.stringValue(transaction)))
        {
            float pageScale = (float) 0.0;

            // The page under the aperture's centre and that point's offset inside the page are
            // measured before the scale changes. The scroll can then be restored around the same
            // spot.
            Rectangle ap = getAperture(transaction);
            Point menuPoint = new Point(ap.x+ap.width/2,
                                        ap.y+ap.height/2);
            int tempPage = findPage(menuPoint, transaction);

            // Suspending here means the scale change, page change and scroll trigger page actions
            // once, at the matching resume.
            suspendNavigation(transaction);
            if (tempPage >= 0) {
                Rectangle pageRect = getPageRectangle(tempPage, transaction);
                if (pageRect != null) {
                    menuPoint.x -= pageRect.x;
                    menuPoint.y -= pageRect.y;
                }
                pageScale = getScale(transaction);
            }

            vInScaleType.setStringValue(transaction, FixedZoom_K);
            vInScale.setFloatValue(transaction, aScale);

            if (tempPage >= 0) {
                // keep the point that was at the center of the aperture centered

                float scaleAdj = getScale(transaction)/pageScale;

                // Worked example: an aperture at (100, 200) sized 400 by 300 has its centre at
                // (300, 350). With the page at (50, 100) the offset is (250, 250). Going from
                // scale 1 to 2 gives (500, 500) minus half the aperture (200, 150), which is (300,
                // 350), and the page's new origin is then added. When no page was under the centre
                // nothing scrolls, and pageScale stays 0 unused.
                menuPoint.x=Math.round(scaleAdj*menuPoint.x)
                            - ap.width/2;
                menuPoint.y=Math.round(scaleAdj*menuPoint.y)
                            - ap.height/2;

                Rectangle pageRect = getPageRectangle(tempPage, transaction);
                if (pageRect != null) {
                    menuPoint.x += pageRect.x;
                    menuPoint.y += pageRect.y;
                }
                goToPageGalley(transaction, tempPage);
                scrollTo(transaction, menuPoint);
            }
            resumeNavigation(transaction);
        }
    }

    /**
      Set scale type for view
      @param transaction Transaction in which to set the scale type
      @param scaleType String with scale type desired
     */
    void setScaleType(Transaction transaction, String scaleType)
                            throws Exception
    {
        if (!scaleType.equals(vInScaleType.stringValue(transaction))) {
            float pageScale = (float) 0.0;

            Rectangle ap = getAperture(transaction);
            Point menuPoint = new Point(ap.x+ap.width/2,
                                        ap.y+ap.height/2);
            int tempPage = findPage(menuPoint, transaction);

            suspendNavigation(transaction);
            if (tempPage >= 0) {
                Rectangle pageRect = getPageRectangle(tempPage, transaction);
                if (pageRect != null) {
                    menuPoint.x -= pageRect.x;
                    menuPoint.y -= pageRect.y;
                }
                pageScale = getScale(transaction);
            }

            // A new scale type recomputes the scale from the aperture. The same centre-preserving
            // scroll as in setScale follows.
            vInScaleType.setStringValue(transaction, scaleType);

            if (tempPage >= 0) {
                // keep the point that was at the center of the aperture centered

                float scaleAdj = getScale(transaction)/pageScale;

                menuPoint.x=Math.round(scaleAdj*menuPoint.x)
                            - ap.width/2;
                menuPoint.y=Math.round(scaleAdj*menuPoint.y)
                            - ap.height/2;

                Rectangle pageRect = getPageRectangle(tempPage, transaction);
                if (pageRect != null) {
                    menuPoint.x += pageRect.x;
                    menuPoint.y += pageRect.y;
                }
                goToPageGalley(transaction, tempPage);
                scrollTo(transaction, menuPoint);
            }
            resumeNavigation(transaction);
        }
    }

    /**
      Sets the selection to a given value.

      @param transaction The transaction in which to set the value
      @param selection The new <tt>Selection</tt> object
    */
    public void setSelection(Transaction transaction, Selection selection)
                            throws Exception
    {
        vSelection.setSelectionValue(transaction, selection);
    }

    public void setZoomValueSpec(Transaction transaction,
                                    ZoomValueSpec aZoomValueSpec)
                            throws Exception
    {
        // A change is applied if either the level or the type differs. The level is stored even
        // for fit types, where VScale ignores it.
        if (aZoomValueSpec.zoomLevel != vInScale.floatValue(transaction) ||
            !aZoomValueSpec.zoomType.equals(vInScaleType.stringValue(transaction)))
        {
            float pageScale = (float) 0.0;

            Rectangle ap = getAperture(transaction);
            Point menuPoint = new Point(ap.x+ap.width/2,
                                        ap.y+ap.height/2);
            int tempPage = findPage(menuPoint, transaction);

            suspendNavigation(transaction);
            if (tempPage >= 0) {
                Rectangle pageRect = getPageRectangle(tempPage, transaction);
                if (pageRect != null) {
                    menuPoint.x -= pageRect.x;
                    menuPoint.y -= pageRect.y;
                }
                pageScale = getScale(transaction);
            }

            vInScaleType.setStringValue(transaction, aZoomValueSpec.zoomType);
            vInScale.setFloatValue(transaction, aZoomValueSpec.zoomLevel);

            if (tempPage >= 0) {
                // keep the point that was at the center of the aperture centered

                float scaleAdj = getScale(transaction)/pageScale;

                menuPoint.x=Math.round(scaleAdj*menuPoint.x)
                            - ap.width/2;
                menuPoint.y=Math.round(scaleAdj*menuPoint.y)
                            - ap.height/2;

                Rectangle pageRect = getPageRectangle(tempPage, transaction);
                if (pageRect != null) {
                    menuPoint.x += pageRect.x;
                    menuPoint.y += pageRect.y;
                }
                goToPageGalley(transaction, tempPage);
                scrollTo(transaction, menuPoint);
            }
            resumeNavigation(transaction);
        }
    }

    /**
      Suspends navigation; on the outermost call the current page is
      remembered so that page actions can be run on resumeNavigation.

	  @param transaction the transaction in which to suspend the navigation
    */
    public void suspendNavigation(Transaction transaction)
                            throws Exception
    {
        // Only the outermost suspend records the current page. That page is the one whose close
        // action runs when the last resume brings the depth back to zero. Every call must be
        // matched by one resumeNavigation, or page actions never run.
        int navigationSuspensionDepth =
                        vNavigationSuspensionCounter.intValue(transaction);
        if (navigationSuspensionDepth == 0) {
            int currentPage = getCurrentPage(transaction);
            PDFReference currentPageReference = currentPage != -1 ?
                VPageRefByNum.getVPageRefByNum(getPDFObjStore(transaction),
                    currentPage).pdfReferenceValue(transaction) : null;
            vLastMostVisiblePage.setReferenceValue(transaction, currentPageReference);
        }
        vNavigationSuspensionCounter.setIntValue(transaction, navigationSuspensionDepth+1);
    }

    /**
      The requested current page clamped to the pages of the document.

      @see VInt
    */
    private class VCurrPage extends VInt {

        /**
          Returns the requested current page clamped to the page range.
          @param requester Required requester to get the values from
          @return resulting value
        */
        protected final int computeInt(Requester requester)
                        throws Exception
        {
            // The requested page is clamped to 0 to numPages - 1. With no pages the result is -1,
            // which callers such as getCurrentPageRef check for.
            int numPages = getNumPages(requester);

            int currPage = vInCurrPage.intValue(requester);
            if (currPage < 0) {
                currPage = 0;
            }
            if (currPage >= numPages) {
                currPage = numPages - 1;
            }

            return currPage;
        }
    }

    private class VGalleyOrnaments extends VOrnamentList {

        // the ornaments for the view
        protected final OrnamentList computeOrnamentList(Requester requester)
                        throws Exception
        {
            OrnamentList ol = new OrnamentList();
            OrnamentFactory.invokeFactories(ol, PageView.this, requester);
            return ol;
        }
    }

    /**
      The device space width or height of the galley.
    */
    private class VGalleySize extends VInt {

        private boolean horizontal;

        VGalleySize(boolean isHorizontal)
        {
            horizontal = isHorizontal;
        }

        protected int computeInt(Requester requester) throws Exception {
            if (horizontal) {
                return vGalleySpecDeviceSpace.totalWidth(requester);
            } else {
                return vGalleySpecDeviceSpace.totalHeight(requester);
            }
        }
    }

    /**
      The device space layout of the galley's columns and rows.
    */
    private class VGalleySpecDeviceSpace extends VValue {

        private int[] columnStart;
        private int totalWidth;
        private int[] rowStart;
        private int totalHeight;

        // The following exist for the benefit of the PageView class

        // location of a column in the galley

        int NthColumnStart(int whichOne, Requester requester)
                        throws Exception
        {
            handleRequest(requester);
            return columnStart[whichOne];
        }

        // width of a column in the galley
        int NthColumnWidth(int whichOne, Requester requester)
                            throws Exception
        {
            handleRequest(requester);
            // This is valid for whichOne from 0 to numColumns - 1 only, because it reads the
            // trailing total entry for the last column.
            return columnStart[whichOne + 1] - columnStart[whichOne];
        }

        // height of a row in the galley
        int NthRowHeight(int whichOne, Requester requester)
                            throws Exception
        {
            handleRequest(requester);
            return rowStart[whichOne + 1] - rowStart[whichOne];
        }

        // location of a row in the galley
        int NthRowStart(int whichOne, Requester requester)
                            throws Exception
        {
            handleRequest(requester);
            return rowStart[whichOne];
        }

        // computes the layout of page cells

        protected final void compute(Requester requester)
                            throws Exception
        {
            // save some typing
            int numPages = getNumPages(requester);
            int numColumns = vGalleySpecUserSpace.numColumns(requester);
            vGalleySpecUserSpace.startColumn(requester);
            int numRows = vGalleySpecUserSpace.numRows(requester);

            // This calculation must agree with the calculation in VScale.

            int accummulatedColumnWidth = 0;
            int accummulatedRowHeight = 0;

            double scale = vScale.floatValue(requester);

            // Both arrays carry one entry more than there are columns or rows, so the last entry
            // holds the total extent. NthColumnWidth and NthRowHeight depend on that extra entry
            // when they read whichOne + 1.
            columnStart = MemUtil.allocInt(numColumns + 1);
            rowStart = MemUtil.allocInt(numRows + 1);

            if (numPages != 0) {
                int i;
                for(i = 0; i < numColumns; i++) { // for each column
                    // Worked example for one column of 612 user units at scale 1.0: start 0, then
                    // 5 gutter, 612 page, 2 shadow, 2 border and 5 gutter, for a total width of
                    // 626. Between two columns each side adds kHInterpageMargin / 2 = 3, so the
                    // gap between pages is 6.
                    columnStart[i] = accummulatedColumnWidth;
                    if (i == 0) // if this is the first column
                        accummulatedColumnWidth += kHGutterMargin;
                    else
                        accummulatedColumnWidth += kHInterpageMargin / 2;
                    accummulatedColumnWidth +=
                        (int)Math.ceil(
                            vGalleySpecUserSpace.NthColumnWidth(i, requester) * scale);
                    accummulatedColumnWidth +=
                        kDropShadowThickness+(2*kPageBorderThickness);
                    if (i == numColumns - 1) // if this is the last column
                        accummulatedColumnWidth += kHGutterMargin;
                    else
                        accummulatedColumnWidth += kHInterpageMargin / 2;
                }
                // i equals numColumns here, so this writes the extra trailing entry. Its value is
                // the galley width that VGalleySize reports to the scroller.
                columnStart[i] = accummulatedColumnWidth;
                totalWidth = accummulatedColumnWidth;

                for(i = 0; i < numRows; i++) { // for each row
                    rowStart[i] = accummulatedRowHeight;
                    if (i == 0) // if this is the first row
                        accummulatedRowHeight += kVGutterMargin;
                    else
                        accummulatedRowHeight += kVInterpageMargin / 2;
                    accummulatedRowHeight +=
                        (int) Math.ceil(
                            vGalleySpecUserSpace.NthRowHeight(i, requester) * scale);
                    accummulatedRowHeight +=
                        kDropShadowThickness+(2*kPageBorderThickness);
                    if (i == numRows - 1) // if this is the last row
                        accummulatedRowHeight += kVGutterMargin;
                    else
                        accummulatedRowHeight += kVInterpageMargin / 2;
                }
                rowStart[i] = accummulatedRowHeight;
                totalHeight = accummulatedRowHeight;
            } else {
                // With no pages the user-space layout always has one column and one row, so both
                // arrays have exactly two entries and every start and total is zero.
                columnStart[1] = columnStart[0] = totalWidth = 0;
                rowStart[1] = rowStart[0] = totalHeight = 0;
            }
        }

        //! the height of the galley
        int totalHeight(Requester requester) throws Exception {
            handleRequest(requester);
            return totalHeight;
        }

        //! the width of the galley
        int totalWidth(Requester requester) throws Exception {
            handleRequest(requester);
            return totalWidth;
        }
    }

    /**
      The layout of the galley that does not depend on the actual size
      of the window.
      It returns the dimensions that the galley would
      have at 100% scale.
    */
    private class VGalleySpecUserSpace extends VValue {

        // The following is only used during compute

        private VPageRectUserSpace[] vPageRect = null;

        private double[] columnWidth;
        private double    totalWidth;

        private double[] rowHeight;
        private double    totalHeight;
        private double    maxHeight;

        private int numPages;

        private int numColumns;
        private int startColumn;
        private int numRows;

        // The following exist for the benefit of the PageView class

        //! Return the 100% width of a column in the galley
        double NthColumnWidth(int whichOne, Requester requester)
                            throws Exception
        {
            handleRequest(requester);
            return columnWidth[whichOne];
        }

        //! Return the 100% height of a row in the galley
        double NthRowHeight(int whichOne, Requester requester)
                            throws Exception
        {
            handleRequest(requester);
            return rowHeight[whichOne];
        }

        // computes the layout of page cells

        protected final void compute(Requester requester)
                            throws Exception
        {
            numPages = getNumPages(requester);

            int i;

            // Per-page rectangles are rebuilt only when the page count changes. With zero pages an
            // existing array is kept, and the loops below do not read it.
            if (vPageRect == null || (numPages > 0 &&
                                        vPageRect.length != numPages)) {
                vPageRect = new VPageRectUserSpace[numPages];
                for(i = 0; i < numPages; i++) {
                    vPageRect[i] = new VPageRectUserSpace(i);
                }
            }

            String viewLayout = vPageLayout.stringValue(requester);

            // Determine the number of Columns

            if(!viewLayout.equals(SinglePage_K) &&
                !viewLayout.equals(OneColumn_K) && numPages >= 2) {
                // Two columns are used only for the TwoColumn layouts with at least two pages. A
                // one-page document always gets a single column.
                numColumns = 2;
            } else {
                numColumns = 1;
            }

            // In the "TwoColumn" and "TwoColumnRight" layouts with more than
            // two pages the first page starts in the second column.

            if(!((viewLayout.equals(TwoColumn_K) || viewLayout.equals(TwoColumnRight_K)) &&
                 numPages > 2)) {
                startColumn = 0;
            } else {
                startColumn = 1;
            }

            // layout the rows
            if(numPages != 0 && !viewLayout.equals(SinglePage_K)) {
                //
                // ( number pages + number skipped cells
                //  + number columns - 1 )
                // / number columns
                //
                numRows = (numPages + startColumn + numColumns - 1) / numColumns;
            } else {
                numRows = 1;
            }

            columnWidth = MemUtil.allocDouble(numColumns);
            rowHeight = MemUtil.allocDouble(numRows);
            // Both arrays always have at least one entry, because numColumns and numRows are never
            // below 1.
            columnWidth[0] = rowHeight[0] = 0;

            if(!viewLayout.equals(SinglePage_K)) {
                for(i = columnWidth.length; i-- > 0;) // for all the columns ...
                    columnWidth[i] = 0;
                for(i = rowHeight.length; i-- > 0;) // for all the rows ...
                    rowHeight[i] = 0;

                // Worked example: 5 pages, TwoColumn, startColumn 1, numRows = (5 + 1 + 2 - 1) / 2
                // = 3. Row 0 holds an empty cell and page 0, row 1 holds pages 1 and 2, and row 2
                // holds pages 3 and 4.
                int row = 0;
                int col = startColumn;

                for(i = 0; i < numPages; i++) { // for all pages ...

                    FloatRect pageRect = vPageRect[i].
                            floatRectValue(requester);

                    // Each column is as wide as its widest page and each row as tall as its
                    // tallest page, so mixed page sizes share a grid.
                    columnWidth[col] = Math.max(pageRect.width(), columnWidth[col]);
                    rowHeight[row] = Math.max(pageRect.height(), rowHeight[row]);
                    if(++col == numColumns) {
                        col = 0;
                        row++;
                    }
                }

            } else {

                // in single page layout only the top left page is laid out

                int twistIndex = getTopLeftPage(requester);

                // With no pages, the clamped current page is -1 and the single cell keeps zero
                // size.
                if (twistIndex >= 0) {

                    FloatRect pageRect = vPageRect[twistIndex].
                            floatRectValue(requester);

                    columnWidth[0] = pageRect.width();
                    rowHeight[0] = pageRect.height();
                }
            }

            totalWidth = 0;

            for(i = numColumns; i-- > 0;) // for all the columns ...
                totalWidth += columnWidth[i];
            totalHeight = 0;
            maxHeight = 0;
            for(i = numRows; i-- > 0;) { // for all the rows ...
                totalHeight += rowHeight[i];
                maxHeight = Math.max(rowHeight[i], maxHeight);
            }
        }

        double maxHeight(Requester requester) throws Exception {
            handleRequest(requester);
            return maxHeight;
        }

        int    numColumns(Requester requester) throws Exception {
            handleRequest(requester);
            return numColumns;
        }

        int    numRows(Requester requester) throws Exception {
            handleRequest(requester);
            return numRows;
        }

        int    startColumn(Requester requester) throws Exception {
            handleRequest(requester);
            return startColumn;
        }

        double totalHeight(Requester requester) throws Exception {
            handleRequest(requester);
            return totalHeight;
        }

        double totalWidth(Requester requester) throws Exception {
            handleRequest(requester);
            return totalWidth;
        }
    }

    private class VHoveredOverOrnament extends VOrnament {

        // change for ornament settable
        class VHoveredOverOrnamentChange extends VChange {

            private Ornament newValue;
            private Ornament oldValue;

            VHoveredOverOrnamentChange(Ornament value, VHoveredOverOrnament property)
            {
                super(property);
                oldValue = property.value;
                newValue = value;
            }

            public void apply() {
                VHoveredOverOrnament.this.value = newValue;
            }

            public boolean isNoOp() {
                return (newValue == oldValue);
            }

            public VChange mergeChange(VChange superseded) {
                VHoveredOverOrnamentChange merged =
                        new VHoveredOverOrnamentChange(newValue, VHoveredOverOrnament.this);
                // Merging keeps the oldest previous value, so repeal restores the ornament that
                // was hovered before the whole merged run.
                merged.oldValue = ((VHoveredOverOrnamentChange) superseded).oldValue;
                return merged;
            } // mergeChange

            public void repeal() {
                VHoveredOverOrnament.this.value = oldValue;
            }
        } // end of internal class VHoveredOverOrnamentChange


        private Ornament value;

        // default constructor. Stored value will be null
        public VHoveredOverOrnament() {
            super();
        }

        // constructor to define the stored value
        public VHoveredOverOrnament(Ornament theOrnament)
        {
            value = theOrnament;
            initializeSettable();
        }

        // create a new value in the derived class
        public Ornament computeOrnament(Requester requester)
        {
            return value;
        }

        // return the stored value
        public Ornament ornamentValue(Requester requester)
                            throws Exception
        {
            handleRequest(requester);
            return value;
        }

        // set the stored value
        public void setOrnamentValue(Transaction transaction, Ornament theOrnament)
                            throws WriteLockException
        {
            transaction.registerChange(new VHoveredOverOrnamentChange(
                theOrnament, this));
        }
    }

    private class VPageRectUserSpace extends VFloatRect {

        private int pageNum;

        VPageRectUserSpace(int pageNum) {
            this.pageNum = pageNum;
        }

        protected final FloatRect computeFloatRect(Requester requester)
										throws Exception
        {
            PDFReference pageRef = getPageRef(pageNum, requester);
            // The page size is its crop box after the page's default transform, so the orientation
            // used for layout is the transformed one.
            return VPageProps.getCropBox(pageRef).floatRectValue(requester).
                    transformRect(VPageProps.getDefaultTransform(pageRef).
                                affineTransformValue(requester));
        }
    }

    private class VPageViewCursor extends VCursor {

        protected final Cursor computeCursor(Requester requester)
                        throws Exception
        {
            return
                 getAcroViewContext().getVTool().toolValue(requester).getCursor(PageView.this, requester);
        }
    }

    //! The final scale value we actually compute with.
    private class VScale extends VFloat {

        /**
          Computes the scale from the requested scale type and scale,
          clamped to the allowed zoom range.
          @param requester Required requester to get values from
          @return Value generated from the compute operation
        */
        protected final float computeFloat(Requester requester)
                        throws Exception
        {
            String scaleType = vInScaleType.stringValue(requester);
            float s;

            // An empty document has no page sizes to fit, so the scale is pinned at 1. This keeps
            // the divisions below away from zero totals.
            if (getNumPages(requester) == 0) {
                // to make life simpler
                s = 1;
            } else if (scaleType.equals(FixedZoom_K)) {
                s = vInScale.floatValue(requester);
            } else {
                Dimension ap = scrollerLogic.vInterior.dimensionValue(requester);

                // a scroll bar takes room from the interior once the
                // galley no longer fits in that direction

                int verticalScrollbarWidth =
                    scrollerLogic.vVscrollbar.getSize().width;

                int horizontalScrollbarHeight =
                    scrollerLogic.vHscrollbar.getSize().height;

                // hBorderMargins is 10 for the two gutters, plus 6 for each gap between columns,
                // plus 5 per column. For two columns that is 10 + 6 + 10 = 26. Worked example,
                // FitWidth with one column, ap.width 800 and totalWidth 612: hBorderMargins is 15
                // and s = 785 / 612, about 1.283.
                int numColumns = vGalleySpecUserSpace.numColumns(requester);

                // horizontal space around and between the page columns
                int hBorderMargins = (
                    (kHGutterMargin * 2)
                    + ((numColumns - 1) * kHInterpageMargin)
                    + (numColumns * 5));

                // vertical space around a row
                int vBorderMargins = 15;

                // These are the 100% user-space sizes. totalWidth is the sum of the column widths.
                // maxHeight is the tallest single row, which is why the fit-height and fit-page
                // modes fit one row, not the whole document, into the interior.
                double totalWidth = vGalleySpecUserSpace.totalWidth(requester);
                double totalHeight = vGalleySpecUserSpace.totalHeight(requester);
                double maxHeight = vGalleySpecUserSpace.maxHeight(requester);

                // nothing to fit
                if (totalWidth <= 0.0 || totalHeight <= 0.0) {
                    // When the layout reports no size, 1 is returned directly and the zoom clamp
                    // below is skipped. 1 already lies inside the allowed range.
                    return 1;
                }

                // FitPage and FitVisible take the smaller of the width and height fits, so one
                // full row is visible without scrolling in either direction.
                if(scaleType.equals(FitPage_K) ||
                    scaleType.equals(FitVisible_K)) {
                    double horizontalScale =
                            (((double) (ap.width - hBorderMargins)) /
                                totalWidth);
                    double verticalScale =
                            (((double)
                                ap.height - vBorderMargins) /
                                maxHeight);
                    // If the scaled galley then overflows the interior height, a vertical scroll
                    // bar appears. The width fit is recomputed without that bar's width, and the
                    // height fit is kept as the other bound.
                    s = (float) Math.min(horizontalScale, verticalScale);
                    // leave room for the vertical scroll bar if the
                    // galley is taller than the interior
                    if (((int) Math.ceil(
                        totalHeight * s)) + vBorderMargins > ap.height) {
                        s = (float) Math.min(((double) (
                            ap.width - hBorderMargins - verticalScrollbarWidth)) /
                                totalWidth, verticalScale);
                    }
                } else if(scaleType.equals(FitWidth_K) ||
                    scaleType.equals(FitVisibleWidth_K)) {
                    // FitWidth ignores height. It only narrows the usable width by the vertical
                    // scroll bar when the scaled galley would be taller than the interior.
                    double horizontalScale =
                            (((double) (ap.width - hBorderMargins)) /
                                totalWidth);
                    s = (float) horizontalScale;
                    if (((int) Math.ceil(
                        totalHeight * horizontalScale)) + vBorderMargins > ap.height) {
                        s = (float) (((double) (
                            ap.width - hBorderMargins - verticalScrollbarWidth)) /
                                totalWidth);
                    }
                } else if(scaleType.equals(FitHeight_K) ||
                    scaleType.equals(FitVisibleHeight_K)) {
                    // FitHeight scales the tallest row to the interior height. galleyWidth is the
                    // width that scale would produce, plus a vertical scroll bar if the galley
                    // also overflows vertically.
                    double verticalScale =
                            (((double) (ap.height - vBorderMargins)) /
                                maxHeight);
                    int galleyWidth = ((int) Math.ceil(
                        totalWidth * verticalScale)) + hBorderMargins;
                    if (((int) Math.ceil(
                        totalHeight * verticalScale)) + vBorderMargins > ap.height) {
                        galleyWidth += verticalScrollbarWidth;
                    }
                    s = (float) verticalScale;
                    // When the galley at that scale is wider than the interior, a horizontal
                    // scroll bar will take height, so the height fit is redone without the bar's
                    // height.
                    if (galleyWidth > ap.width) {
                        s = (float) (((double) (
                            ap.height - vBorderMargins - horizontalScrollbarHeight)) /
                                maxHeight);
                    }
                } else throw new IllegalArgumentException("Unknown fit type");
            }
            // Every computed or requested scale ends up inside kMinimumZoom and kMaximumZoom. A
            // FixedZoom request of 20 therefore yields 8.0.
            if (s < kMinimumZoom) {
                s = kMinimumZoom;
            }
            if (s > kMaximumZoom) {
                s = kMaximumZoom;
            }
            return(s);
        }
    }

    private class VVisiblePages extends VValue {

        // The following is only used during compute

        private Vector visiblePages = null;

        // The following exist for the benefit of the PageView class

        //! Return the nth visible page
        VisiblePage NthVisiblePage(int whichOne, Requester requester)
                            throws Exception
        {
            handleRequest(requester);
            return (VisiblePage)visiblePages.elementAt(whichOne);
        }

        // collects the pages whose cells are visible

        protected final void compute(Requester requester)
                            throws Exception
        {
            // The visible page list is rebuilt from the visible cell rectangle. Pages are added
            // row by row, left to right, which is also the order findPage tests them.
            Rectangle vp = getVisiblePagesRectangle(requester);
            int topLeftPage = getTopLeftPage(requester);
            int numColumns = vGalleySpecUserSpace.numColumns(requester);
            int numPages = getNumPages(requester);

            Vector visPags = new Vector();

            int i = vp.y;

            while( false
                || (i < (vp.y + vp.height))  // rows visible below top row and before last row
               ) {

                int j = vp.x;
                while( false
                       || (j < (vp.x + vp.width)) // columns visible before last column
                       ) {

                    // Example for TwoColumn with startColumn 1 (topLeftPage -1): cell row 1,
                    // column 0 gives 2 + 0 - 1 = 1, the second page. Indexes outside 0 to numPages
                    // - 1 are empty cells and are skipped.
                    int k = (i * numColumns) + j + topLeftPage;
                    if (k >= 0 && k < numPages) {
                        // poll
                        getPageRef(k, requester);

                        // initialize the the page descriptor

                        VisiblePage visPage = getVisiblePage(k);
                        if (visPage != null) {
                            visPags.addElement(visPage);
                        }
                    }
                    j++;
                }
                i++;
            }
            visiblePages = visPags;
        }

        VisiblePage forPage(int pageIndex, Requester requester)
                            throws Exception
        {
            handleRequest(requester);
            int i = visiblePages.size();
            while(i-- > 0) {
                VisiblePage vp = (VisiblePage) visiblePages.elementAt(i);
                if (vp.pageNum == pageIndex) {
                    return vp;
                }
            }
            return null;
        }

        int numVisiblePages(Requester requester) throws Exception {
            handleRequest(requester);
            return visiblePages.size();
        }
    }

    class VVisiblePagesRectangle extends VRectangle {

        protected final Rectangle computeRectangle(Requester requester)
                    throws Exception
        {
            Rectangle ap = getAperture(requester);

            // The result is empty only when both dimensions are below 1. An aperture that is 0
            // wide but still tall is laid out normally.
            if (ap.width < 1 && ap.height < 1) {
                return new Rectangle(0, 0, 0, 0);
            } else {
                int numRows = vGalleySpecUserSpace.numRows(requester);
                int numColumns = vGalleySpecUserSpace.numColumns(requester);
		
				int minX = 0;
				int minY = 0;
				int maxX = 0;
				int maxY = 0;
                // minX is the last column starting at or left of the aperture's left edge. maxX is
                // the last column starting before its right edge. Example: with column starts 0
                // and 626 and an aperture at x 300, width 500, both columns are visible, giving x
                // 0 and width 2.
                for(int x = 0; x < numColumns; x++) {
                    int xCoord =
                            vGalleySpecDeviceSpace.NthColumnStart(x, requester);
                    if(xCoord <= ap.x) minX = x;
                    if(xCoord >= ap.x + ap.width) break;
                    maxX = x;
                }
                for(int y = 0; y < numRows; y++) {
                    int yCoord =
                            vGalleySpecDeviceSpace.NthRowStart(y, requester);
                    if(yCoord <= ap.y) minY = y;
                    if(yCoord >= ap.y + ap.height) break;
                    maxY = y;
                }
				// This guards against an aperture that begins past the galley's last start, which
				// would otherwise give a negative width.
				if (minX > maxX ||
					minY > maxY)
				{
					return new Rectangle(0, 0, 0, 0);
				}
				Rectangle retRect =
							new Rectangle(minX, minY,
									(maxX - minX) + 1,
									(maxY - minY) + 1);
				// Computing this rectangle releases the pages outside it as a side effect, so page
				// objects are freed whenever the visible cells change.
				releaseInvisiblePages(retRect, requester);
                return retRect;
            }
        }
    }
}
