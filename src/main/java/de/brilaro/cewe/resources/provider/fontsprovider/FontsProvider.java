/*
 * Declares access to font definitions: listing all fonts, listing one family's fonts (which may
 * raise EntityNotFoundException), and adding a definition to a store. A FontDefinition identifies
 * a font by family, resource name, weight and slant.
 */
package de.brilaro.cewe.resources.provider.fontsprovider;

import com.brilaro.wdg.FontStyle;

import de.brilaro.cewe.resources.EntityNotFoundException;

import java.util.List;

public interface FontsProvider {

    public List<FontDefinition> getFonts();

    public List<FontDefinition> getFonts(String family) throws EntityNotFoundException;

    public interface FontDefinition {
        public String getFamily();

        public String getResName();

        public FontStyle.Weight getWeight();

        public FontStyle.Slant getSlant();
    }

    public void addFontToDatabase(FontDefinition fontDefinition) throws Exception;
}
