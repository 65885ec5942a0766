/*
 * Describes one reloadable resource entry. Its attributes are a resource type and a
 * retrieve-always flag. Its child elements are a validity date, resource URL, resource link,
 * priority and last change time, wrapped in InnerElement types. It carries data only: nothing here
 * checks validUntil against the current time or compares priorities. Its root is named content,
 * while ReloadableResourceResponseContent lists it under the entry name reloadable_resource.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "content")
public class ReloadableResource implements Serializable
{

    @Attribute(name = "resource_type")
    private String resourceType;

    /**
     * The mapped attribute name retrive_always is spelled differently from the field, and the
     * annotation carries that exact text. As a Boolean wrapper it is null when the attribute is
     * absent.
     */
    @Attribute(name = "retrive_always")
    private Boolean retrieveAlways;

    @Element(name = "valid_until")
    private InnerElementDate validUntil;

    @Element(name = "resource_url")
    private InnerElementString resourceURL;

    @Element(name = "resource_link")
    private InnerElementString resourceLink;

    /**
     * The only element here without an explicit name.
     */
    @Element
    private InnerElementInt priority;

    @Element(name = "last_change")
    private InnerElementDate lastChange;

    public String getResourceType()
    {
        return resourceType;
    }

    public void setResourceType(String resourceType)
    {
        this.resourceType = resourceType;
    }

    public Boolean getRetrieveAlways()
    {
        return retrieveAlways;
    }

    public void setRetrieveAlways(Boolean retrieveAlways)
    {
        this.retrieveAlways = retrieveAlways;
    }

    public InnerElementDate getValidUntil()
    {
        return validUntil;
    }

    public void setValidUntil(InnerElementDate validUntil)
    {
        this.validUntil = validUntil;
    }

    public InnerElementString getResourceURL()
    {
        return resourceURL;
    }

    public void setResourceURL(InnerElementString resourceURL)
    {
        this.resourceURL = resourceURL;
    }

    public InnerElementString getResourceLink()
    {
        return resourceLink;
    }

    public void setResourceLink(InnerElementString resourceLink)
    {
        this.resourceLink = resourceLink;
    }

    public InnerElementInt getPriority()
    {
        return priority;
    }

    public void setPriority(InnerElementInt priority)
    {
        this.priority = priority;
    }

    public InnerElementDate getLastChange()
    {
        return lastChange;
    }

    public void setLastChange(InnerElementDate lastChange)
    {
        this.lastChange = lastChange;
    }
}
