/*
 * Binds one named navigation action to a page view through two parts: a transactor that performs
 * the page change and a computed boolean that says whether the action is currently possible. Both
 * inner classes read the selector and page view of their enclosing verb, so this one class serves
 * every navigation command. Invoking the verb does not run the change directly; it hands its
 * transactor to the navigation synchronizer of the view context.
 */
package com.adobe.acrobat.gui;

import com.adobe.pe.awt.UIVerb;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.TransactionExecutionContext;
import com.adobe.pe.notify.Transactor;
import com.adobe.pe.vtypes.VBoolean;

class PVNavigationVerb extends UIVerb
{
    class PVNavTransactor extends Transactor
    {
        public void buildChanges(Transaction transaction)
                throws Exception
        {
            // The first flag passed to pageScroll is true for the Up selectors, and the second
            // flag is true for the Line selectors. A selector that matches none of the names
            // builds no changes.
            if(selector.equals("PageUp"))
            {
                PVNavigation.pageScroll(transaction, pv, true, false);
            }
            else if(selector.equals("PageDown"))
            {
                PVNavigation.pageScroll(transaction, pv, false, false);
            }
            else if(selector.equals("LineUp"))
            {
                PVNavigation.pageScroll(transaction, pv, true, true);
            }
            else if(selector.equals("LineDown"))
            {
                PVNavigation.pageScroll(transaction, pv, false, true);
            }
            else if(selector.equals("FirstPage"))
            {
                pv.goToPage(transaction, 0);
            }
            else if(selector.equals("LastPage"))
            {
                pv.goToPage(transaction, pv.getNumPages(transaction) - 1);
            }
            else if(selector.equals("PrevPage"))
            {
                // Steps one page from the current one with no bounds check here. The enabled
                // boolean is what keeps PrevPage on page 0 and NextPage on the last page from
                // being offered.
                pv.goToPage(transaction, pv.getCurrentPage(transaction) - 1);
            }
            else if(selector.equals("NextPage"))
            {
                pv.goToPage(transaction, pv.getCurrentPage(transaction) + 1);
            }
            else if(selector.equals("GoToPage"))
            {
                // Constructs a GoToPageDialog for the view context; nothing is added to the
                // transaction.
                new GoToPageDialog(pv.getAcroViewContext());
            }
        }

        PVNavTransactor()
        {
        }
    }

    class VPVNavEnabledBoolean extends VBoolean
    {
        protected final boolean computeBoolean(Requester requestor)
                throws Exception
        {
            // Any selector on a document without pages is disabled; with one page only the scrolls
            // can be enabled.
            if(pv.getNumPages(requestor) > 0)
            {
                if(selector.equals("PageUp") || selector.equals("LineUp"))
                {
                    return PVNavigation.pageScrollEnabled(pv, true, requestor);
                } else
                if(selector.equals("PageDown") || selector.equals("LineDown"))
                {
                    return PVNavigation.pageScrollEnabled(pv, false, requestor);
                } else
                if(selector.equals("FirstPage"))
                {
                    return pv.getCurrentPage(requestor) != 0;
                } else
                if(selector.equals("LastPage"))
                {
                    // Example with 5 pages while on page 4: LastPage and NextPage are false, and
                    // FirstPage and PrevPage are true.
                    return pv.getCurrentPage(requestor) != pv.getNumPages(requestor) - 1;
                } else
                if(selector.equals("PrevPage"))
                {
                    return pv.getCurrentPage(requestor) > 0;
                } else
                if(selector.equals("NextPage"))
                {
                    return pv.getCurrentPage(requestor) < pv.getNumPages(requestor) - 1;
                } else
                if(selector.equals("GoToPage"))
                {
                    // GoToPage is offered only when there is more than one page to choose from.
                    return pv.getNumPages(requestor) > 1;
                }
            }
            return false;
        }

        VPVNavEnabledBoolean()
        {
        }
    }


    /**
     * pv and selector are set once here and read by the inner transactor and boolean each time
     * they run.
     */
    PVNavigationVerb(PageView inPV, String inSelector)
    {
        pv = inPV;
        selector = inSelector;
        super.setAttributes(new PVNavTransactor(), new VPVNavEnabledBoolean(), null);
    }


    /**
     * Casts the context to AcroViewContext, so any other context type fails with
     * ClassCastException. The transactor is passed to the synchronizer together with the context.
     */
    public void invoke(TransactionExecutionContext theContext)
            throws Exception
    {
        ((AcroViewContext)theContext).getVNavigationSynchronizer().setTransactor(theContext, getTransactor());
    }


    private PageView pv;
    private String selector;
}
