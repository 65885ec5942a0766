/*
 * Describes one group element: a required id plus optional name, transfer model, item limit, photo
 * index, paper type and last-change time. Unmarshalling runs through the custom unmarshal method,
 * which first fills the annotated fields through XMLUnmarshaller and then reads
 * order_at_home_binding by hand, because that field carries no @Attribute annotation. The boxed
 * Integer fields keep null apart from zero, so a missing attribute stays visible to callers.
 * equals and hashCode use the same set of fields, order_at_home_binding among them.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.Serializable;
import java.util.Date;

import org.w3c.dom.Element;

@Root(name = "group")
public class Group implements Serializable, CustomUnmarshalling {

    @Attribute(name = "id", required = true)
    private int id;

    @Attribute(name = "name")
    private String name;

    @Attribute(name = "transfer_model")
    private Integer transferModel;

    /**
     * Raw integer behind isOrderAtHomeBinding, with no setter; only unmarshal writes it, and it
     * stays 0 when the attribute is absent.
     */
    private int order_at_home_binding;

    @Attribute(name = "max_order_items")
    private Integer maxOrderItems;

    @Attribute(name = "photo_index")
    private Integer photoIndex;

    @Attribute(name = "paper_type")
    private String paperType;

    /**
     * The pattern has no zone or fraction part, so the text is read in whatever zone the
     * unmarshaller uses.
     */
    @Attribute(name = "last_change", datePattern = "yyyy-MM-dd'T'HH:mm:ss")
    private Date lastChange;

    /**
     * Sets the flag to 0 explicitly, which matches the int default anyway.
     */
    public Group()  {
        order_at_home_binding = 0;
    }

    /**
     * Leaves every other field at its default, so this instance reports order at home as not
     * possible.
     */
    public Group(int id)  {
        this.id = id;
    }

    /**
     * @return the id
     */
    public int getId()  {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id)   {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name)    {
        this.name = name;
    }

    /**
     * @return the transferModel
     */
    public Integer getTransferModel()   {
        return transferModel;
    }

    /**
     * @param transferModel the transferModel to set
     */
    public void setTransferModel(Integer transferModel) {
        this.transferModel = transferModel;
    }

    /**
     * @return the maxOrderItems
     */
    public Integer getMaxOrderItems()   {
        return maxOrderItems;
    }

    /**
     * @param maxOrderItems the maxOrderItems to set
     */
    public void setMaxOrderItems(Integer maxOrderItems) {
        this.maxOrderItems = maxOrderItems;
    }

    /**
     * @return the photoIndex
     */
    public Integer getPhotoIndex()  {
        return photoIndex;
    }

    /**
     * @param photoIndex the photoIndex to set
     */
    public void setPhotoIndex(Integer photoIndex)   {
        this.photoIndex = photoIndex;
    }

    /**
     * @return the paperType
     */
    public String getPaperType()    {
        return paperType;
    }

    /**
     * @param paperType the paperType to set
     */
    public void setPaperType(String paperType) {
        this.paperType = paperType;
    }

    /**
     * @return the lastChange
     */
    public Date getLastChange() {
        return lastChange;
    }

    /**
     * @param lastChange the lastChange to set
     */
    public void setLastChange(Date lastChange)  {
        this.lastChange = lastChange;
    }

    /**
     * @return true if order at home is possible
     */
    public boolean isOrderAtHomeBinding()  {
        // Any nonzero stored value counts as true, for example 1, 2 or -1; only 0 gives false.
        return order_at_home_binding != 0;
    }

    /**
     * Each field is folded in with multiplier 31 and a null adds 0; with id 5 and all else null or
     * 0 the result works out to 5*31^6 plus 31^7.
     */
    @Override
    public int hashCode()   {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        result = prime * result + ((lastChange == null) ? 0 : lastChange.hashCode());
        result = prime * result + ((maxOrderItems == null) ? 0 : maxOrderItems.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((photoIndex == null) ? 0 : photoIndex.hashCode());
        result = prime * result + ((transferModel == null) ? 0 : transferModel.hashCode());
        result = prime * result + order_at_home_binding;
        return result;
    }

    /**
     * Fields are compared in the same order hashCode folds them, and null matches only null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)  {
            return true;
        }
        if (obj == null)    {
            return false;
        }
        if (getClass() != obj.getClass())   {
            return false;
        }
        Group other = (Group) obj;
        if (id != other.id) {
            return false;
        }
        if (lastChange == null) {
            if (other.lastChange != null)   {
                return false;
            }
        } else if (!lastChange.equals(other.lastChange))    {
            return false;
        }
        if (maxOrderItems == null)  {
            if (other.maxOrderItems != null)    {
                return false;
            }
        } else if (!maxOrderItems.equals(other.maxOrderItems))  {
            return false;
        }
        if (name == null)   {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name))    {
            return false;
        }
        if (photoIndex == null) {
            if (other.photoIndex != null)   {
                return false;
            }
        } else if (!photoIndex.equals(other.photoIndex))    {
            return false;
        }
        if (transferModel == null)  {
            if (other.transferModel != null)    {
                return false;
            }
        } else {
            if (!transferModel.equals(other.transferModel)) {
                return false;
            }
        }
        if (order_at_home_binding != other.order_at_home_binding)   {
            return false;
        }
        return true;
    }

    /**
     * Any failure in either step is wrapped in UnmarshallingException, so callers see one checked
     * type.
     */
    @Override
    public void unmarshal(final Element element) throws UnmarshallingException  {

        try {
          XMLUnmarshaller xmlUnmarshaller = new XMLUnmarshaller();
          // Fills the annotated fields first, so the manual read below adds to that result and
          // does not overwrite it.
          xmlUnmarshaller.unmarshallTarget(element, this, false);

          // A DOM Element returns an empty string for a missing attribute, so the emptiness test
          // keeps the default 0 in that case.
          final String tmp = element.getAttribute("order_at_home_binding");
          if (!tmp.isEmpty()) {
              // Text that is not a number, such as "yes", throws NumberFormatException, which the
              // catch below turns into UnmarshallingException.
              order_at_home_binding = Integer.parseInt(tmp);
          }
        } catch (Exception e) {
          throw new UnmarshallingException(e);
        }

    }

}
