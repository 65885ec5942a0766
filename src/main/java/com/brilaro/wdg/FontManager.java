/*
 * Keeps a list of font families and files typefaces into them by family name, matched
 * case-insensitively. importTypeface(ITypeface) looks up the family, creates and appends one if it
 * is absent, and adds the typeface there. Subclasses supply loading from a data source. The family
 * list is guarded by the instance lock, and getFontFamilies returns a copy.
 */
package com.brilaro.wdg;

import de.brilaro.core.collections.Collections;

import java.util.ArrayList;
import java.util.List;

import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;

public abstract class FontManager {
    private List<FontFamily> mFamilies;

    public FontManager() {
        mFamilies = new ArrayList<>();
    }

    public synchronized List<FontFamily> getFontFamilies() {
        return new ArrayList<>(mFamilies);
    }

    public synchronized FontFamily getFontFamily(String familyName) {
        // importTypeface treats a null result as meaning no family with that name exists yet.
        return Collections.first(mFamilies, family -> familyName.equalsIgnoreCase(family.getName()));
    }

    public synchronized ITypeface importTypeface(ITypeface typeface) {
        FontFamily fontFamily = getFontFamily(typeface.getFamilyName());
        if(fontFamily == null){
            fontFamily = new FontFamily(typeface.getFamilyName());
            mFamilies.add(fontFamily);
        }

        fontFamily.addTypeface(typeface);
        return typeface;
    }

    public abstract ITypeface importTypeface(DataSource dataSource, Id id, String name, FontStyle style) throws DecodingException;
}
