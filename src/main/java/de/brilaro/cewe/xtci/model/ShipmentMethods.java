/*
 * Holds the list of shipment methods for a shipment_methods XML element, one shipment_method child
 * per entry. Equality and hashing depend only on that list, so two instances whose lists are
 * equal, or which both have no list, compare equal.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "shipment_methods")
public class ShipmentMethods implements Serializable
{
    @ElementList(entry = "shipment_method")
    private List<ShipmentMethod> methods;

    public List<ShipmentMethod> getMethods()
    {
        return methods;
    }

    public void setMethods(List<ShipmentMethod> methods)
    {
        this.methods = methods;
    }

    @Override
    public int hashCode()
    {
        // With one field the result is 31 plus the list's hash, so a null list gives exactly 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((methods == null) ? 0 : methods.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact class test means an instance of a subclass is never equal to a plain instance.
        if (getClass() != obj.getClass())
            return false;
        ShipmentMethods other = (ShipmentMethods) obj;
        if (methods == null)
        {
            if (other.methods != null)
                return false;
        }
        else if (!methods.equals(other.methods))
            return false;
        return true;
    }
}
