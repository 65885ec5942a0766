/*
 * Holds the list of key accounts carried inside a response's content element, one keyaccount entry
 * per item.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "content")
public class GenericKeyaccountsResponseContent implements Serializable  {

    @ElementList(entry = "keyaccount")
    private List<Keyaccount> keyaccounts;

    public GenericKeyaccountsResponseContent()  {
        super();
    }

    /**
     * @return the keyaccount
     */
    public List<Keyaccount> getKeyaccounts()   {
        // Returns the stored list reference itself, which may be null when no list was set or
        // unmarshalled.
        return keyaccounts;
    }

    /**
     * @param keyaccounts
     */
    public void setKeyaccounts(List<Keyaccount> keyaccounts)    {
        this.keyaccounts = keyaccounts;
    }

}
