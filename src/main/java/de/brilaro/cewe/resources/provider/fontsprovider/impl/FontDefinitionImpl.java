/*
 * Holds one font's family, resource name, weight and slant. The constructor resolves weight and
 * slant from integer codes through FontStyle getByValue lookups. The getters return the stored
 * values without further work.
 */
package de.brilaro.cewe.resources.provider.fontsprovider.impl;

import com.brilaro.wdg.FontStyle;

import de.brilaro.cewe.resources.provider.fontsprovider.FontsProvider;

public class FontDefinitionImpl implements FontsProvider.FontDefinition {

    private String family;
    private String resName;
    private FontStyle.Weight weight;
    private FontStyle.Slant slant;

    /**
     * Weight and slant are looked up once, here. Whatever getByValue returns or throws for an
     * unknown code therefore happens at construction, not when the getters run.
     */
    public FontDefinitionImpl(String family, String resName, int weightValue, int slantValue) {
        this.family = family;
        this.resName = resName;
        this.weight = FontStyle.Weight.getByValue(weightValue);
        this.slant = FontStyle.Slant.getByValue(slantValue);
    }

    @Override
    public String getFamily() {
        return family;
    }

    @Override
    public String getResName() {
        return resName;
    }

    @Override
    public FontStyle.Weight getWeight() {
        return weight;
    }

    @Override
    public FontStyle.Slant getSlant() {
        return slant;
    }
}
