/*
 * Maps a spine XML element whose width attributes are stored as floats but returned as ints.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "spine")
public class Spine implements Serializable
{
    @Attribute
    float base_width;

    @Attribute
    float block_width;

    @Attribute
    int packages_per_block;

    @Attribute
    float additional_width;

    /**
     * The cast truncates toward zero, so a base_width of 12.7 is returned as 12, and the other
     * width getters work the same way.
     */
    public int getBaseWidth()
    {
        return (int) base_width;
    }

    public int getBlockWidth()
    {
        return (int) block_width;
    }

    public int getPackagesPerBlock()
    {
        return packages_per_block;
    }

    public int getAdditionalWidth()
    {
        return (int) additional_width;
    }
}
