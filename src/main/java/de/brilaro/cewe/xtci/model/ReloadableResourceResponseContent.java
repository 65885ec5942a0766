/*
 * Content element that holds the list of reloadable resources, each mapped under the entry name
 * reloadable_resource. The list reference is stored and returned as given, so it may be null or
 * empty.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "content")
public class ReloadableResourceResponseContent implements Serializable
{

    @ElementList(entry = "reloadable_resource")
    private List<ReloadableResource> reloadableResources;

    public List<ReloadableResource> getReloadableResources()
    {
        return reloadableResources;
    }

    public void setReloadableResources(List<ReloadableResource> reloadableResources)
    {
        this.reloadableResources = reloadableResources;
    }
}
