/*
 * Defines the viewer's zoom commands and registers eight of them by name. Each verb with a
 * ZoomValueSpec applies that spec to the page view inside a transaction and shows as selected
 * while the view's scale type matches. The verb with no spec opens the zoom dialog instead and has
 * no selected state. Every verb is enabled by whether a document is open.
 */
package com.adobe.acrobat.gui;

import com.adobe.acrobat.ViewerCommand;
import com.adobe.pe.awt.UIVerb;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.Transactor;
import com.adobe.pe.vtypes.VBoolean;

/**
 * Implements the zooming commands.
 */

class ZoomUIVerb extends UIVerb implements ViewerCommand
{
	AcroViewContext	context;
	ZoomValueSpec spec;

	ZoomUIVerb(AcroViewContext ac, ZoomValueSpec spec)
	{
		context = ac;
		this.spec = spec;
		// ZoomTo has a null spec, so it gets no selected-state boolean.
		setAttributes(new ZoomTransactor(), SimpleUIVerb.getVDocIsOpenBoolean(ac), spec == null ? null : new VZoomIsSelectedBoolean());
	}

	class VZoomIsSelectedBoolean extends VBoolean
	{
		protected final boolean computeBoolean(Requester requester) throws Exception
		{
			// With no open document, no zoom command is selected.
			if (!SimpleUIVerb.getVDocIsOpenBoolean(context).booleanValue(requester))
				return false;
			
			PageView pv = context.getPageView();
			String scaleType = pv.getScaleType(requester);
			
			// Fit types match on type alone; FixedZoom also needs an exact scale match, so
			// ActualSize is selected only at scale 1.0.
			if (scaleType.equals(spec.zoomType))
				if (scaleType.equals("FixedZoom"))
					return pv.getScale(requester) == spec.zoomLevel;
				else
					return true;
			else
				return false;
		}
	}

	class ZoomTransactor extends Transactor
	{
		public void buildChanges(Transaction t) throws Exception
		{
			// A null spec means ZoomTo, which asks for a level through the dialog rather than
			// changing the view here.
			if (spec != null)
				context.getPageView().setZoomValueSpec(t, spec);
			else 
				ZoomLevelButton.handleZoomDialog(context);
		}
	}

	public static void registerCommands(AcroViewContext ac)
	{
		// Only the FixedZoom spec's level 1.0 matters; for the fit types the level is ignored when
		// checking selection.
		CommandRegistry.addCommand(new ZoomUIVerb(ac, new ZoomValueSpec(null, "FixedZoom", 1.0)),        ac, "ActualSize");
		CommandRegistry.addCommand(new ZoomUIVerb(ac, new ZoomValueSpec(null, "FitVisible", 1.0)),       ac, "FitVisible");
		CommandRegistry.addCommand(new ZoomUIVerb(ac, new ZoomValueSpec(null, "FitPage", 1.0)),          ac, "FitPage");
		CommandRegistry.addCommand(new ZoomUIVerb(ac, new ZoomValueSpec(null, "FitWidth", 1.0)),         ac, "FitWidth");
		CommandRegistry.addCommand(new ZoomUIVerb(ac, new ZoomValueSpec(null, "FitVisibleWidth", 1.0)),  ac, "FitVisibleWidth");
		CommandRegistry.addCommand(new ZoomUIVerb(ac, new ZoomValueSpec(null, "FitHeight", 1.0)),        ac, "FitHeight");
		CommandRegistry.addCommand(new ZoomUIVerb(ac, new ZoomValueSpec(null, "FitVisibleHeight", 1.0)), ac, "FitVisibleHeight");
		CommandRegistry.addCommand(new ZoomUIVerb(ac, null),                                      ac, "ZoomTo");
	}
}
