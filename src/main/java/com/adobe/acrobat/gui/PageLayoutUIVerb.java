/*
 * Provides one UI command per page layout mode. Each command changes the page view's layout and
 * reports whether it is available and whether it is the active layout. registerCommands creates
 * the five verbs and files each one under its layout name in the command registry for the given
 * context.
 */
package com.adobe.acrobat.gui;

import com.adobe.acrobat.ViewerCommand;
import com.adobe.pe.awt.UIVerb;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.Transactor;
import com.adobe.pe.vtypes.VBoolean;

class PageLayoutUIVerb extends UIVerb implements ViewerCommand
{
    public static void registerCommands(AcroViewContext context)
    {
        CommandRegistry.addCommand(
            new PageLayoutUIVerb(context, "SinglePage"),
            context, "SinglePage");
        CommandRegistry.addCommand(
            new PageLayoutUIVerb(context, "OneColumn"),
            context, "OneColumn");
        CommandRegistry.addCommand(
            new PageLayoutUIVerb(context, "TwoColumn"),
            context, "TwoColumn");
        CommandRegistry.addCommand(
            new PageLayoutUIVerb(context, "TwoColumnLeft"),
            context, "TwoColumnLeft");
        CommandRegistry.addCommand(
            new PageLayoutUIVerb(context, "TwoColumnRight"),
            context, "TwoColumnRight");
    }


    PageLayoutUIVerb(AcroViewContext context, String layoutMode)
    {
        this.context = context;
        this.layoutMode = layoutMode;

        Transactor transactor = new PageLayoutTransactor();
        // SinglePage only needs an open document; every other layout also needs more than one
        // page, as checked in VPageLayoutIsEnabledBoolean.
        VBoolean enabledBoolean = layoutMode.equals("SinglePage") ?
            SimpleUIVerb.getVDocIsOpenBoolean(context) :
            new VPageLayoutIsEnabledBoolean();
        VBoolean selectedBoolean = new VPageLayoutIsSelectedBoolean();
        super.setAttributes(transactor, enabledBoolean, selectedBoolean);
    }


    class PageLayoutTransactor extends Transactor
    {
        public void buildChanges(Transaction transaction)
            throws Exception
        {
            // Records the new layout name on the page view through the given transaction.
            context.getPageView().setPageLayout(transaction, layoutMode);
        }
    }


    class VPageLayoutIsEnabledBoolean extends VBoolean
    {
        protected final boolean computeBoolean(Requester requestor)
            throws Exception
        {
            // The document-open check comes first, so the page view is queried only when a
            // document is open.
            if (!SimpleUIVerb.getVDocIsOpenBoolean(context).booleanValue(requestor))
                return false;
            else
                return context.getPageView().getNumPages(requestor) > 1;
        }
    }


    class VPageLayoutIsSelectedBoolean extends VBoolean
    {
        protected final boolean computeBoolean(Requester requestor)
            throws Exception
        {
            if (!SimpleUIVerb.getVDocIsOpenBoolean(context).booleanValue(requestor))
                return false;
            else
                return context.getPageView().getPageLayout(requestor).equals(layoutMode);
        }
    }


    AcroViewContext context;
    String layoutMode;
}
