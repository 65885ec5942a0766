/*
 * Wraps the transfer entries of a transfers XML element and offers two lookups over them: every
 * transfer with a given id, or the first with a given group.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Root(name = "transfers")
public class Transfers implements Serializable
{
    @ElementList(entry = "transfer")
    private List<Transfer> transfers;

    public List<Transfer> getTransfers()
    {
        return transfers;
    }

    public void setTransfers(List<Transfer> transfers)
    {
        this.transfers = transfers;
    }

    /**
     * Returns a new list in the original order, which is empty when nothing matches. The stored
     * list must not be null, because it is iterated directly.
     */
    public List<Transfer> collectById(int id)
    {
        List<Transfer> tmp = new ArrayList<Transfer>();
        for (Transfer t : transfers)
        {
            if (t.getId() == id)
            {
                tmp.add(t);
            }
        }

        return tmp;
    }

    /**
     * A linear scan that returns the first match in list order, or null when no transfer has that
     * group. Later entries with the same group are never reached by this method.
     */
    public Transfer getTransfer(int group)
    {
        int max = transfers.size();
        for (int i = 0; i < max; i++)
        {
            Transfer t = transfers.get(i);
            if (t.getGroup() == group)
            {
                return t;
            }

        }
        return null;
    }

}
