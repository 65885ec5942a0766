/*
 * Holds the entries of a groups element as a list of Group objects and can turn them into
 * ShippingGroup enum values. getAsShippingGroups looks up each group's id through
 * ShippingGroup.getGroupById, keeps the input order and drops ids the enum cannot resolve after
 * logging a warning. equals and hashCode pass straight to the list, so two instances are equal
 * only when they hold equal groups in the same order.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.cewe.xtci.enums.ShippingGroup;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

@Root(name = "groups")
public class Groups implements Serializable {

    /**
     * the list of Groups in this object
     */
    @ElementList(entry = "group")
    private List<Group> groups;

    /**
     * @return the ShippingGroups
     */
    public List<ShippingGroup> getAsShippingGroups()    {
        List<Group> groups = getGroups();
        // A null list, meaning no groups were unmarshalled or set, gives an empty list rather than
        // null.
        if (groups == null) {
            return new ArrayList<>(0); // no groups given, return an empty list
        }
        // The capacity equals the input size, which is the largest the result can reach since
        // unknown ids are skipped.
        final List<ShippingGroup> shippingGroups = new ArrayList<>(getGroups().size());
        for (int i=0; i< this.groups.size(); i++)   {
            // Groups with the same id are not merged, so each one adds its own entry.
            final ShippingGroup shippingGroup = ShippingGroup.getGroupById(this.groups.get(i).getId());
            // An unknown id is only logged and then skipped, so the result can be shorter than the
            // input list.
            if (shippingGroup == null)  {
                LoggerFactory.getLogger(this.getClass()).warn("shippingroup enum does not know xtci group");
            } else  {
                shippingGroups.add(shippingGroup);
            }
        }
        return shippingGroups;
    }

    /**
     * @return the groups
     */
    public List<Group> getGroups()    {
        return groups;
    }

    /**
     * @param groups the groups to set
     */
    public void setGroups(List<Group> groups)    {
        this.groups = groups;
    }

    /**
     * Uses List.hashCode, so it depends on the order and hash of each Group.
     */
    @Override
    public int hashCode()   {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((groups == null) ? 0 : groups.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)    {
            return true;
        }
        if (obj == null)    {
            return false;
        }
        if (getClass() != obj.getClass())   {
            return false;
        }
        Groups other = (Groups) obj;
        if (groups == null) {
            if (other.groups != null)   {
                return false;
            }
        } else if (!groups.equals(other.groups))    {
            return false;
        }
        return true;
    }
}
