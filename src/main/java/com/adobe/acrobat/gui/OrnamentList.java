/*
 * Keeps an ordered collection whose entries are single ornaments or whole nested ornament lists,
 * and offers two views of it. The enumeration walks the tree depth first, handing out every plain
 * ornament in order and stepping into nested lists through their own enumerations. The painting
 * value asks each entry for its painting and links the non-null ones into a chain, going through
 * nested lists the same way. Both views read the shared vector live, so entries added later appear
 * in enumerations and paintings made afterwards.
 */
package com.adobe.acrobat.gui;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.painting.Painting;
import com.adobe.pe.painting.PaintingChain;
import com.adobe.pe.painting.VPainting;

import java.util.Enumeration;
import java.util.Vector;

public class OrnamentList
{
    /**
     * Created on the first call to getVPainting and then reused for the life of the list.
     */
    private VPainting vPainting = null;
    /**
     * Meant to hold Ornament and OrnamentList objects; computePainting casts any non-list entry to
     * Ornament, so any other type fails there with ClassCastException.
     */
    Vector            ornaments = new Vector();

    public void addOrnament(Ornament o)
    {
        ornaments.addElement(o);
    }

    public void addOrnamentList(OrnamentList l)
    {
        ornaments.addElement(l);
    }

    // Enumerates all ornaments, descending into nested ornament lists.
    public Enumeration getOrnaments()
    {
        return new OrnamentListEnumeration();
    }

    class OrnamentListEnumeration implements Enumeration
    {
        /**
         * Position in ornaments of the entry being read; when that entry is a list,
         * childEnumerator walks its contents.
         */
        int         index           = 0;
        Enumeration childEnumerator = null;


        OrnamentListEnumeration()
        {
            loadChildEnumerator();
        }


        public boolean hasMoreElements()
        {
            if (childEnumerator != null)
            {
                if (childEnumerator.hasMoreElements())
                {
                    return true;
                }
                else
                {
                    // Skips nested lists that are exhausted or empty until it reaches a plain
                    // ornament or a list with elements. This advances index, so calling
                    // hasMoreElements changes the state that nextElement reads.
                    do
                    {
                        if (index < ornaments.size() - 1)
                            index++;
                        else
                            return false; // out of elements
                        loadChildEnumerator();
                    }
                    while (childEnumerator != null && childEnumerator.hasMoreElements() == false);

                    return true;
                }
            }
            else
                return index < ornaments.size();
        }


        private void loadChildEnumerator()
        {
            if (index < ornaments.size())
            {
                Object currentElement = ornaments.elementAt(index);

                if (currentElement instanceof OrnamentList)
                    childEnumerator = ((OrnamentList) (currentElement)).getOrnaments();
                else
                    childEnumerator = null;
            }
        }


        /**
         * Example for [A, L(B, C), D]: A comes from index 0, B and C come from L's enumerator,
         * then the exhausted enumerator moves index to 2 and D is returned as a plain entry.
         */
        public Object nextElement()
        {
            if (childEnumerator != null)
            {
                while (childEnumerator != null && childEnumerator.hasMoreElements() != true)
                {
                    index++;
                    loadChildEnumerator();
                }

                if (childEnumerator != null)
                    return childEnumerator.nextElement();
            }

            // Reached for a plain ornament; post-increment moves index to the next entry, whose
            // child enumerator is loaded when it is a list. Past the end Vector.elementAt throws.
            Object o = ornaments.elementAt(index++);
            loadChildEnumerator();
            return o;
        }
    }

    class VOrnamentListPainting extends VPainting
    {
        protected final Painting computePainting(Requester requestor) throws Exception
        {
            Painting result = null;
            int size = ornaments.size();

            for (int index = 0; index < size; index++)
            {
                Painting          p;
                final Object o = ornaments.elementAt(index);

                if (o instanceof OrnamentList)
                {
                    p = ((OrnamentList) o).getVPainting().paintingValue(requestor);
                }
                else
                {
                    p = ((Ornament) o).getVPainting().paintingValue(requestor);
                }

                // Null paintings are skipped. With P0, P1 and P2 all non-null, the result is
                // PaintingChain(P2, PaintingChain(P1, P0)); an empty list or all-null paintings
                // yields null.
                if (p != null)
                {
                    if (result == null)
                        result = p;
                    else
                        result = new PaintingChain(p, result);
                }

            }

            return result;
        }
    }

    synchronized public VPainting getVPainting()
    {
        // Synchronized so that concurrent first calls share one painting object.
        if (vPainting == null)
            vPainting = new VOrnamentListPainting();

        return vPainting;
    }
}
