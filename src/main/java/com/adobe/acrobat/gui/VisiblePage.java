/*
 * Works out where one page of the document sits in a PageView grid of rows and columns, and from
 * that its cell, its on-screen rectangle, its transforms, the part of it visible in the aperture
 * and the bounds of its content and ornaments. Each derived value is an inner V-type subclass
 * whose compute method reads other values of this page, or of pv, through the same requester.
 * Values depend on each other in a chain: row or column, then cell, then page rectangle, then
 * galley transform, then aperture rectangle and origin. When the page is off the grid, the chain
 * yields -1 or null from the cell onward.
 */
package com.adobe.acrobat.gui;

import com.adobe.acrobat.page.VPageContentArray;
import com.adobe.acrobat.pdf.VPageProps;
import com.adobe.acrobat.pdf.VPageRefByNum;
import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.acrobat.pdfobjstore.VPDFReference;
import com.adobe.acrobat.sidecar.AffineTransform;
import com.adobe.acrobat.sidecar.FloatPoint;
import com.adobe.acrobat.sidecar.FloatRect;
import com.adobe.acrobat.vtypes.VAffineTransform;
import com.adobe.acrobat.vtypes.VFloatPoint;
import com.adobe.acrobat.vtypes.VFloatRect;
import com.adobe.pe.awt.VRectangle;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.painting.VPainting;
import com.adobe.pe.vtypes.VInt;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Dictionary;
import java.util.Enumeration;

public class VisiblePage
{
	public VPDFReference vPageRef;
	public int pageNum;
	PageOrnamentFactory.VAnnotViews vAnnotViews; // the annotation views, made once (PageOrnamentFactory)
	public PageView pv;

	/**
	 * Maps page space to galley space: the scaled page transform shifted to the page rectangle's
	 * top-left corner, or null while the page has no cell.
	 */
	VAffineTransform 	vGalleyTransform = new VTransformForPage(true);
	/**
	 * Maps page space to device units at the view's scale, with no placement; the page rectangle
	 * is built from this one, so it must not depend on the galley transform.
	 */
	VAffineTransform 	vPageTransform = new VTransformForPage(false);
	VRectangle			vPageCellRectangle = new VPageCellRectangle();
	VRectangle			vPageRectangle = new VPageRectangle();
	private VInt		vPageRow = new VPageRowOrColumn(true);
	private VInt		vPageColumn = new VPageRowOrColumn(false);
	VFloatPoint			vPageOrigin = new VPageOrigin();
	VFloatRect			vAperturePageSpace = new VAperturePageSpace();
	VFloatRect			vContentBoundingBox = new VContentBoundingBox();
	VPainting			vPagePainting;

	VOrnamentList		vPageOrnaments = new VPageOrnamentList();
	private VFloatRect	vPageOrnamentBoundingBox = new VPageOrnamentBoundingBox();

	/**
	 * The page reference is looked up by page number in the view's object store before the
	 * painting is made, since the painting is handed this page.
	 */
	VisiblePage(PageView p, int i)
	{
		pv = p;
		pageNum = i;

		vPageRef = VPageRefByNum.getVPageRefByNum(pv.getAcroViewContext().getVPDFObjStore(), i);
		vPagePainting = new VPDFPagePainting(this);
	}

	/**
	 * Adds this page under the key "VisiblePage" to the dictionary the view builds for the
	 * requester.
	 */
	public Dictionary createActionParamsDictionary(Requester requester) throws Exception {
		Dictionary retval = pv.createActionParamsDictionary(requester);
		retval.put("VisiblePage", this);
		return retval;
	}

	/**
	 * -1 when the page is outside the rows and columns now shown.
	 */
	public int getColumn(Requester requester) throws Exception {
		return vPageColumn.intValue(requester);
	}

	public PDFReference getPageRef(Requester requester) throws Exception {
		return vPageRef.pdfReferenceValue(requester);
	}

	public int getRow(Requester requester) throws Exception {
		return vPageRow.intValue(requester);
	}

	/**
	 * Builds the ornament list if needed and tells each ornament the page is no longer visible.
	 */
	public void pageIsInvisible(Requester requester) throws Exception {
		OrnamentList ornamentList = vPageOrnaments.ornamentListValue(requester);
		Enumeration e = ornamentList.getOrnaments();
		while(e.hasMoreElements()) {
			Ornament anOrnament = (Ornament)e.nextElement();
			anOrnament.isInvisible(requester);
		}
	}

	class VAperturePageSpace extends VFloatRect
	{
		protected final FloatRect computeFloatRect(Requester requester) throws Exception
		{
			Point pos = pv.getScrollPosition(requester);
			Dimension sz = pv.getApertureSize(requester);

			// Translate scroll position and aperture size from aperture
			// coordinates to galley coordinates...

			Rectangle i = new Rectangle(pos.x, pos.y, sz.width, sz.height);
			// Null when the page has no cell, so there is no visible region to report.
			AffineTransform vt = vGalleyTransform.affineTransformValue(requester);

			if (vt == null)
				return null;

			// The inverse takes the galley-space aperture rectangle back into page space.
			AffineTransform toPageSpace = vt.getInverse();

			return new FloatRect(i).transformRect(toPageSpace);
		}
	}

	/**
	 * Content bounds: the page content's box joined with the ornament box, then clipped to the
	 * crop box.
	 */
	class VContentBoundingBox extends VFloatRect
	{
		protected final FloatRect computeFloatRect(Requester requester) throws Exception
		{
			// get the page content
			PDFReference	ref = vPageRef.pdfReferenceValue(requester);
			VPageContentArray	vContent = VPageContentArray.getVPageContentArray(ref);
			FloatRect	fr = vContent.contentArrayValue(requester).getBoundingBox();
			
			// add in the ornaments
			FloatRect fr2 = vPageOrnamentBoundingBox.floatRectValue(requester);
			// The else pairs with the inner if, so the ornament box is used alone when the page
			// content has no box and joined to it otherwise.
			if (fr2 != null)
				if (fr == null)
					fr = fr2;
				else
					fr = fr.union(fr2);
			
			// get the cropbox
			FloatRect cr = VPageProps.getCropBox(ref).floatRectValue(requester);
			// With neither content nor ornaments the whole crop box is returned.
			if (fr == null)
				fr = cr;
			else
				fr = fr.intersect(cr);
			
			return fr;
		}
	}

	class VPageCellRectangle extends VRectangle
	{
		protected final Rectangle computeRectangle(Requester requester) throws Exception
		{
			int	c = pv.getPageColumn(pageNum, requester);
			int	r = pv.getPageRow(pageNum, requester);

			// A -1 row or column means the page is off the grid; the null cell then makes the page
			// rectangle and galley transform null too.
			if (c == -1 || r == -1)
				return null;

			int	x = pv.getNthColumnStart(c, requester);
			int	y = pv.getNthRowStart(r, requester);
			int	w = pv.getNthColumnWidthDeviceSpace(c, requester);
			int	h = pv.getNthRowHeightDeviceSpace(r, requester);

			return new Rectangle(x, y, w, h);
		}
	}

	class VPageOrigin extends VFloatPoint
	{
		protected final FloatPoint computeFloatPoint(Requester requester) throws Exception
		{
			Point pos = pv.getScrollPosition(requester);

			// Translate scroll position from aperture coordinates to
			// galley coordinates to page coordinates...

			AffineTransform vt = vGalleyTransform.affineTransformValue(requester);

			if (vt == null)
				return null;

			AffineTransform toPage = vt.getInverse();
			FloatPoint fpos = new FloatPoint(pos.x, pos.y);

			toPage.transformPoint(fpos, fpos);

			return fpos;
		}
	}
	
	/**
	 * Joins the boxes of ornaments that size themselves as part of the contents in user space,
	 * each spanning position to position plus size; null when none qualify.
	 */
	class VPageOrnamentBoundingBox extends VFloatRect
	{
		protected final FloatRect computeFloatRect(Requester requester) throws Exception
		{
			OrnamentList aList = vPageOrnaments.ornamentListValue(requester);
			FloatRect returnValue = null;
			Enumeration e = aList.getOrnaments();
			while(e.hasMoreElements()) {
				Ornament anOrnament = (Ornament)e.nextElement();
				if (anOrnament instanceof OrnamentSizingStrategy) {
					OrnamentSizingStrategy aSizingStrategy = (OrnamentSizingStrategy)anOrnament;
					if (aSizingStrategy.partOfContents(requester) &&
						aSizingStrategy.sizeInUserSpace(requester)) {
		 				FloatPoint anOrnamentSize = aSizingStrategy.getOrnamentSize(requester);
		 				FloatPoint anOrnamentPosition = aSizingStrategy.getOrnamentPosition(requester);
		 				FloatRect bBox = new FloatRect(anOrnamentPosition,
		 												new FloatPoint(anOrnamentPosition.x + anOrnamentSize.x,
		 																anOrnamentPosition.y + anOrnamentSize.y));
		 				returnValue = (returnValue == null) ? bBox : returnValue.union(bBox); 
					}
				}
			}
			return returnValue;
		}
	}
	
	
	/**
	 * Builds a new list each time by running the page ornament factories against this page.
	 */
	class VPageOrnamentList extends VOrnamentList
	{
		protected final OrnamentList computeOrnamentList(Requester requester) throws Exception
		{
			OrnamentList aList = new OrnamentList();
			PageOrnamentFactory.invokeFactories(aList, VisiblePage.this, requester);
			return aList;
		}
	}

	/**
	 * Crop box taken through the page transform to an enclosing integer rectangle, then placed in
	 * the cell.
	 */
	class VPageRectangle extends VRectangle
	{
		protected final Rectangle computeRectangle(Requester requester) throws Exception
		{
			// Get the cropbox for the page

			FloatRect fr = VPageProps.getCropBox(vPageRef).floatRectValue(requester);
			AffineTransform pageTransform = vPageTransform.affineTransformValue(requester);

			if (pageTransform == null)
				return null;

			Rectangle cell = vPageCellRectangle.rectangleValue(requester);

			if (cell == null)
				return null;

			// Convert it to galley coordinates

			Rectangle r2 = fr.transformRect(pageTransform).toEnclosingRect();

			// Align it appropriately

			if (pv.getNumRows(requester) == 1)
				r2.y = cell.y + (cell.height - r2.height)/2;
			else if (getRow(requester) == 0)
				// Put it at the bottom -- add 3 more pixels for the highlight
				r2.y = cell.y + cell.height - r2.height
					- PageView.kPageBorderThickness - PageView.kDropShadowThickness - 3;
			else
				r2.y = cell.y + PageView.kPageBorderThickness + 3;

			// Columns follow the same rule: centred when there is one, column 0 pushed right,
			// later columns pushed left.
			if (pv.getNumColumns(requester) == 1)
				r2.x = cell.x + (cell.width - r2.width)/2;
			else if (getColumn(requester) == 0)
				// Put it at the right -- add 3 more pixels for the highlight
				r2.x = cell.x + cell.width - r2.width
					- PageView.kPageBorderThickness - PageView.kDropShadowThickness - 3;
			else
				// Put it at the left -- add 3 more pixels for the highlight
				r2.x = cell.x + PageView.kPageBorderThickness + 3;

			return r2;
		}
	}

	/**
	 * Row is (pageNum - topLeftPage) / numColumns and column is the remainder; e.g. top-left page
	 * 4, two columns, page 7 gives row 1, column 1. A row outside 0 to numRows - 1 gives -1 for
	 * both.
	 */
	class VPageRowOrColumn extends VInt
	{
		private boolean		forRow;

		VPageRowOrColumn(boolean forRow)
		{
			this.forRow = forRow;
		}

		protected final int computeInt(Requester requester) throws Exception
		{
			int topLeftPage = pv.getTopLeftPage(requester);
			int numColumns = pv.getNumColumns(requester);
			int numRows = pv.getNumRows(requester);
			int r = (pageNum - topLeftPage)/numColumns;

			if (r < 0 || r >= numRows)
				return -1;
			else if (forRow)
				return r;
			else
				return (pageNum - topLeftPage)%numColumns;
		}
	}

	class VTransformForPage extends VAffineTransform
	{
		private boolean		inGalleySpace;

		VTransformForPage(boolean inGalleySpace)
		{
			this.inGalleySpace = inGalleySpace;
		}

		protected final AffineTransform computeAffineTransform(Requester requester) throws Exception
		{
			PDFReference pRef = vPageRef.pdfReferenceValue(requester);

			if (inGalleySpace) {
				Rectangle ret = vPageRectangle.rectangleValue(requester);

				if (ret == null)
					return null;

				// Galley transform: the page transform translated by the page rectangle's x and y.
				return vPageTransform.affineTransformValue(requester).translate(ret.x, ret.y);
			}
			else {
				// Page transform: the page's default transform scaled by the view's scale.
				return VPageProps.getDefaultTransform(pRef).affineTransformValue(requester).scale(pv.getScale(requester));
			}
		}
	}
}
