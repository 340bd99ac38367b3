/*
 * Computes a scroll pane's visible area and its scroll ranges as a chain of values, each read
 * through a Requester. The pane size minus its insets gives the interior. The interior minus the
 * size of each scrollbar the content needs gives the aperture. The aperture, placed at the scroll
 * output values, gives the visible rectangle of the content. Computing the aperture also shows or
 * hides the scrollbars and revalidates their parent, and each maximum scroll offset is how far the
 * content exceeds the aperture, or 0 when it fits.
 */
package com.adobe.pe.awt;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.vtypes.VInt;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Scrollbar;

public class ScrollerLogic {
	// hTooSmallLogic, vTooSmallLogic possible values
	public static final int          kPegLeft = - 1;
	/**
	 * Top shares -1 with left and bottom shares 1 with right, so one value gives the same
	 * placement on either axis.
	 */
	public static final int           kPegTop = kPegLeft;
	public static final int            kCenter = 0;
	public static final int         kPegRight = 1;
	public static final int        kPegBottom = kPegRight;
	
	public VScrollbar vVscrollbar;
	public VScrollbar vHscrollbar;
	
	public VInt vHInValue;
	public VInt vVInValue;
	VInt vContaineeWidth;
	VInt vContaineeHeight;
	
	public VDimension vScrollPaneSize;
	public VInsets vScrollPaneInsets;
	
	int hTooSmallLogic;
	int vTooSmallLogic;
	
	public VInt vHOutValue;
	public VInt vVOutValue;
	public VDimension vAperture;
	public VDimension vInterior;
	public VRectangle vApertureRectangle;

	
class VApertureRectangle extends VRectangle
{
	/**
	 * The rectangle takes the aperture's size, with its origin at the scroll outputs; for example,
	 * a 200x100 aperture with a horizontal output of 50 gives (50, 0, 200, 100).
	 */
	protected final Rectangle computeRectangle(Requester requester)
		throws Exception
	{
		Dimension aperture = vAperture.dimensionValue(requester);
		Rectangle rectangle = new Rectangle(0, 0, aperture.width, aperture.height);
		if (vHOutValue != null)
			rectangle.x = vHOutValue.intValue(requester);
		if (vVOutValue != null)
			rectangle.y = vVOutValue.intValue(requester);	
		return rectangle;
	}
}

class VScrollPaneAperture extends VDimension
{
	protected final Dimension computeDimension(Requester requester)
		throws Exception
	{	
		Dimension interior = vInterior.dimensionValue(requester);
		Dimension scrollPaneAperture = new Dimension(interior);
			
		// A missing content dimension counts as 0, so that axis never needs a bar.
		int containeeWidth = vContaineeWidth != null ? vContaineeWidth.intValue(requester) : 0;
		int containeeHeight = vContaineeHeight != null ? vContaineeHeight.intValue(requester) : 0;
		Container scrollerContentPane = null;
		// The vertical bar is decided first, against the full interior height.
		boolean vBarWillUse = containeeHeight > scrollPaneAperture.height;
		if (vVscrollbar != null)
		{
			scrollerContentPane = vVscrollbar.getParent();
			vVscrollbar.setVisible(vBarWillUse);
			if (vBarWillUse)
				scrollPaneAperture.width -= vVscrollbar.getSize().width;
		}
		// The horizontal test uses the width already narrowed by any vertical bar: with a 200x100
		// interior, 190x150 content and a 15-wide bar, the width drops to 185 and 190 > 185 needs
		// a horizontal bar too.
		boolean hBarWillUse = containeeWidth > scrollPaneAperture.width;
		if (vHscrollbar != null)
		{
			scrollerContentPane = vHscrollbar.getParent();
			vHscrollbar.setVisible(hBarWillUse);
			if (hBarWillUse)
				scrollPaneAperture.height -= vHscrollbar.getSize().height;
			// the horizontal bar may have made the vertical one necessary
			if (!vBarWillUse && vVscrollbar != null)
			{
				// For example, with a 200x100 interior and 250x95 content, a 15-high horizontal
				// bar leaves 85, and 95 > 85 now needs the vertical bar.
				vBarWillUse = containeeHeight > scrollPaneAperture.height;
				if (vBarWillUse)
				{
					vVscrollbar.setVisible(vBarWillUse);
					scrollPaneAperture.width -= vVscrollbar.getSize().width;
				}
			}
		}
		// Changing bar visibility needs a new layout; when both bars exist, the parent is taken
		// from the horizontal one.
		if (scrollerContentPane != null)
		{
			scrollerContentPane.invalidate();
			scrollerContentPane.validate();
		}
		return scrollPaneAperture;
	}
}

class VScrollPaneInterior extends VDimension
{
	protected final Dimension computeDimension(Requester requester)
		throws Exception
	{	
		Dimension scrollPaneSize = vScrollPaneSize.dimensionValue(requester);
		Dimension interior = new Dimension(scrollPaneSize);
		
		Insets scrollPaneInsets = vScrollPaneInsets.insetsValue(requester);
		Dimension insetsSize = new Dimension(
												scrollPaneInsets.left + scrollPaneInsets.right,
												scrollPaneInsets.top + scrollPaneInsets.bottom
											);
		// For example, a 300x200 pane with insets of 5 on every side leaves a 290x190 interior.
		interior.width -= insetsSize.width;
		interior.height -= insetsSize.height;
		return interior;
	}	
}

public ScrollerLogic(VInt containeeWidth, VInt containeeHeight, int hTooSmallLogic, int vTooSmallLogic)
{
	super();
	vContaineeWidth = containeeWidth;
	vContaineeHeight = containeeHeight;
	this.hTooSmallLogic = hTooSmallLogic;
	this.vTooSmallLogic = vTooSmallLogic;

	vScrollPaneSize = new VDimension(0, 0);
	vScrollPaneInsets = new VInsets(new Insets(0, 0, 0, 0));
	vInterior = new VScrollPaneInterior();
	vAperture = new VScrollPaneAperture();
	// A scrollbar and a computed scroll output are made only for an axis with a content dimension;
	// otherwise the output is a VInt set to 0.
	if (containeeWidth != null)
	{
		vHInValue = new VInt(0);
		vHOutValue = new VScrollValue(this, true);
		vHscrollbar = new VScrollbar(this, Scrollbar.HORIZONTAL);
	}
	else
		vHOutValue = new VInt(0);
	if (containeeHeight != null)
	{
		vVInValue = new VInt(0);
		vVOutValue = new VScrollValue(this, false);
		vVscrollbar = new VScrollbar(this, Scrollbar.VERTICAL);
	}
	else
		vVOutValue = new VInt(0);
	vApertureRectangle = new VApertureRectangle();
	}	


/**
 * Content 500 wide in a 200-wide aperture gives a maximum of 300.
 */
public int getHScrollMax(Requester requester) throws Exception
{
	if (vContaineeWidth != null)
	{
		Dimension aperture = vAperture.dimensionValue(requester);
		int containeeWidth = vContaineeWidth.intValue(requester);
		if (containeeWidth > aperture.width)
			return containeeWidth - aperture.width;
	}
	return 0;
}

/**
 * Content 80 high in a 100-high aperture gives 0.
 */
public int getVScrollMax(Requester requester) throws Exception
{
	if (vContaineeHeight != null)
	{
		Dimension aperture = vAperture.dimensionValue(requester);
		int containeeHeight = vContaineeHeight.intValue(requester);
		if (containeeHeight > aperture.height)
			return containeeHeight - aperture.height;
	}
	return 0;
}


}
