/*
 * Holds one background's settings and turns them into an OrderPositionPart of type Background.
 * asOrderPositionPart requires an alignment and then computes the compound id. It always adds a
 * "background" property, and adds style, hue degree and fading id only when they are set. Rotation
 * goes onto the part itself rather than into the property list.
 */
package de.brilaro.cewe.ordertxt.model;

import de.brilaro.cewe.xtci.enums.OrderPartBackgroundAlignment;
import de.brilaro.cewe.xtci.enums.OrderPartBackgroundFading;
import de.brilaro.cewe.xtci.enums.OrderPartBackgroundHue;
import de.brilaro.cewe.xtci.enums.OrderPartBackgroundRotation;
import de.brilaro.cewe.xtci.enums.OrderPartType;
import de.brilaro.cewe.xtci.model.OrderPositionPart;
import de.brilaro.cewe.xtci.model.OrderPositionProperties;
import de.brilaro.cewe.xtci.model.OrderPositionProperty;

import java.util.ArrayList;

public class TxTBackground {

    private int backgroundId;
    private String pageStyle;
    private OrderPartBackgroundHue hue;
    private OrderPartBackgroundFading fading;
    private OrderPartBackgroundRotation rotation;
    private OrderPartBackgroundAlignment alignment;

    public int getBackgroundId() {
        return backgroundId;
    }

    public String getPageStyle() {
        return pageStyle;
    }

    public void setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
    }

    public void setPageStyle(String pageStyle) {
        this.pageStyle = pageStyle;
    }

    public OrderPartBackgroundHue getHue() {
        return hue;
    }

    public void setHue(OrderPartBackgroundHue hue) {
        this.hue = hue;
    }

    public OrderPartBackgroundFading getFading() {
        return fading;
    }

    public void setFading(OrderPartBackgroundFading fading) {
        this.fading = fading;
    }

    public OrderPartBackgroundRotation getRotation() {
        return rotation;
    }

    public void setRotation(OrderPartBackgroundRotation rotation) {
        this.rotation = rotation;
    }


    /**
     * Builds the compound background id: the alignment id followed by the background id.
     *
     * @return the compound id
     */
    public int getCompoundBackgroundId() {
        // Ids below 100 are rejected, so only ids of three or more digits get a compound id.
        if (getBackgroundId() < 100) {
            throw new RuntimeException("ask somebody how to order 2digit backgrounds, only used in special cases in france for strange covers");
        }
        // The alignment id and background id are joined as text and then parsed, so alignment 2
        // with background 345 gives "2345", or 2345. A null alignment throws here, and a joined
        // value beyond the int range makes parseInt throw NumberFormatException.
        return Integer.parseInt("" + getAlignment().getId() + getBackgroundId());
    }

    public OrderPartBackgroundAlignment getAlignment() {
        return alignment;
    }

    public void setAlignment(OrderPartBackgroundAlignment alignment) {
        this.alignment = alignment;
    }

    public OrderPositionPart asOrderPositionPart() {
        // Checked first because getCompoundBackgroundId reads the alignment.
        if (getAlignment() == null) {
            throw new RuntimeException("alignment must be given");
        }
        OrderPositionPart part = new OrderPositionPart();
        part.setType(OrderPartType.Background.getId());
        part.setBackgroundId(getCompoundBackgroundId());

        part.setProperties(new OrderPositionProperties());
        // Capacity 4 matches the most entries added below: background, style, hue and fading.
        part.getProperties().setProperties(new ArrayList<OrderPositionProperty>(4));

        // This property holds the plain id, 345 in the example above, while the part's
        // backgroundId holds the compound 2345.
        OrderPositionProperty backgroundProperty = new OrderPositionProperty(1, "background", getBackgroundId()+"");
        part.getProperties().getProperties().add(backgroundProperty);

        if (getPageStyle() != null) {
            OrderPositionProperty property = new OrderPositionProperty(1, "style", getPageStyle());
            part.getProperties().getProperties().add(property);
        }

        if (getHue() != null) {
            OrderPositionProperty property = new OrderPositionProperty(1, "hue", getHue().getDegree() + "");
            part.getProperties().getProperties().add(property);
        }

        if (getFading() != null) {
            OrderPositionProperty property = new OrderPositionProperty(1, "fading", getFading().getId() + "");
            part.getProperties().getProperties().add(property);
        }

        if (getRotation() != null) {
            // Rotation is set as a field on the part, not added as a property.
            part.setRotation(getRotation().getDegree());
        }

        return part;
    }
}
