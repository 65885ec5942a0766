/*
 * Maps a discount type onto the discount_type element, binding id, single_description and
 * group_description as attributes. The class only holds values: getters and setters read and write
 * the fields directly, and equals and hashCode both use all three fields, so instances can serve
 * as set members or map keys as long as none of them is changed while stored. The three one-letter
 * constants are exposed for callers, and nothing in this class checks id against them.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "discount_type")
public class DiscountType implements Serializable   {

    /**
     * Type codes kept as plain strings, so callers compare them with equals rather than ==.
     */
    public static final String TYPE_F = "F";
    public static final String TYPE_I = "I";
    public static final String TYPE_B = "B";

    /**
     * None of the attributes is marked required, so any of them may stay null after unmarshalling.
     */
    @Attribute
    private String id;
    @Attribute(name = "single_description")
    private String singleDescription;
    @Attribute(name = "group_description")
    private String groupDescription;

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the singleDescription
     */
    public String getSingleDescription() {
        return singleDescription;
    }

    /**
     * @param singleDescription the singleDescription to set
     */
    public void setSingleDescription(String singleDescription) {
        this.singleDescription = singleDescription;
    }

    /**
     * @return the groupDescription
     */
    public String getGroupDescription() {
        return groupDescription;
    }

    /**
     * @param groupDescription the groupDescription to set
     */
    public void setGroupDescription(String groupDescription) {
        this.groupDescription = groupDescription;
    }

    /**
     * Folds the three fields in a fixed order with multiplier 31 and lets a null count as 0, so
     * with every field null the result is 31*(31*(31*1+0)+0)+0 = 29791.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((groupDescription == null) ? 0 : groupDescription.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((singleDescription == null) ? 0 : singleDescription.hashCode());
        return result;
    }

    /**
     * Agrees with hashCode because it compares exactly the same three fields; two null values
     * count as equal, while null against a value does not.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)    {
            return true;
        }
        if (obj == null)    {
            return false;
        }
        // Uses an exact class match rather than instanceof, so a subclass instance never equals a
        // plain DiscountType.
        if (getClass() != obj.getClass())   {
            return false;
        }
        DiscountType other = (DiscountType) obj;
        if (groupDescription == null)   {
            if (other.groupDescription != null) {
                return false;
            }
        } else if (!groupDescription.equals(other.groupDescription)) {
            return false;
        }
        if (id == null) {
            if (other.id != null)   {
                return false;
            }
        } else if (!id.equals(other.id))    {
            return false;
        }
        if (singleDescription == null)  {
            if (other.singleDescription != null)    {
                return false;
            }
        } else if (!singleDescription.equals(other.singleDescription))  {
            return false;
        }
        return true;
    }

}
