/*
 * Holds print quality thresholds as four Float attributes: dpi, dpi_green, dpi_yellow and a
 * minimum font size. The class makes no comparison against these numbers itself.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;

/**
 * Definition of the print quality
 */
@Element
public class ProductPrintQuality
{

    /**
     * Float wrappers keep an absent threshold as null, so unboxing one without a check throws
     * NullPointerException.
     */
    @Attribute(name = "dpi")
    private Float dpi;

    @Attribute(name = "dpi_green")
    private Float dpiGreen;

    @Attribute(name = "dpi_yellow")
    private Float dpiYellow;

    @Attribute(name = "pt_minimum_fontsize")
    private Float ptMinimumFontsize;


    public Float getDpi()
    {
        return dpi;
    }

    public void setDpi(Float dpi)
    {
        this.dpi = dpi;
    }

    public Float getDpiGreen()
    {
        return dpiGreen;
    }

    public void setDpiGreen(Float dpiGreen)
    {
        this.dpiGreen = dpiGreen;
    }

    public Float getDpiYellow()
    {
        return dpiYellow;
    }

    public void setDpiYellow(Float dpiYellow)
    {
        this.dpiYellow = dpiYellow;
    }

    public Float getPtMinimumFontsize()
    {
        return ptMinimumFontsize;
    }

    public void setPtMinimumFontsize(Float ptMinimumFontsize)
    {
        this.ptMinimumFontsize = ptMinimumFontsize;
    }
}
