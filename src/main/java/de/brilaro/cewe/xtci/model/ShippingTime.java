/*
 * Maps a shipping_time XML element whose three attributes become plain fields, with getters and
 * setters and no further logic.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "shipping_time")
public class ShippingTime implements Serializable
{
    @Attribute(name = "delivery_type")
    private int deliveryType;

    /**
     * Days is kept as text, so whatever the XML holds is passed through as written and never
     * parsed as a number.
     */
    @Attribute
    private String days;

    @Attribute
    private int express;

    public int getDeliveryType()
    {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType)
    {
        this.deliveryType = deliveryType;
    }

    public int getExpress()
    {
        return express;
    }

    public void setExpress(int express)
    {
        this.express = express;
    }

    public String getDays()
    {
        return days;
    }

    public void setDays(String days)
    {
        this.days = days;
    }
}
