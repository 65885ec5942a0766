/*
 * Groups typefaces under one family name, keeping them ordered by ascending weight. addTypeface
 * first drops an existing entry with an equal FontStyle, then inserts the new one. getTypeface
 * picks the entry closest in weight and slant. All list access is synchronized on the instance,
 * and getTypefaces hands out a copy.
 */
package com.brilaro.wdg;

import de.brilaro.core.collections.Collections;

import java.util.ArrayList;
import java.util.List;

/**
 * Bundles typefaces with same family name.
 */
public class FontFamily {
    private final String mFamilyName;
    private List<ITypeface> mTypefaces;

    public FontFamily(String familyName) {
        mTypefaces = new ArrayList<>();
        mFamilyName = familyName;
    }

    synchronized void addTypeface(ITypeface typeface) {
        Collections.removeIfFirst(mTypefaces, added -> added.getFontStyle().equals(typeface.getFontStyle()));
        // Inserts after every entry whose weight is not greater, so equal weights keep their
        // arrival order: adding 400 to weights 300, 400, 700 places it at index 2.
        int insertPoint = 0;
        for (int i = 0, l = mTypefaces.size(); i < l; i++) {
            ITypeface added = mTypefaces.get(i);
            if(added.getFontStyle().getWeight().getValue() > typeface.getFontStyle().getWeight().getValue()){
                break;
            }
            insertPoint = i + 1;
        }

        mTypefaces.add(insertPoint, typeface);
    }

    public synchronized List<ITypeface> getTypefaces() {
        return new ArrayList<>(mTypefaces);
    }

    public String getName() {
        return mFamilyName;
    }

    /**
     * Finds the nearest matching typeface with respect to the style.
     */
    public synchronized ITypeface getTypeface(FontStyle.Weight weight, FontStyle.Slant slant) {
        int weightValue = weight.getValue();
        int bestDistance = Integer.MAX_VALUE;
        ITypeface bestTypeface = null;

        // A slant mismatch costs 500, the same as five weight steps of 100.
        final int distanceSlant = 500;


        for (ITypeface f : mTypefaces) {
            FontStyle style = f.getFontStyle();

            int slantValue = style.getSlant().getValue() * distanceSlant;
            int weightDistance = Math.abs(weightValue - style.getWeight().getValue());
            int slantDistance = Math.abs(slantValue - slant.getValue()*distanceSlant);
            // Requesting 700 upright from 400 upright and 700 italic gives distances 300 and 500,
            // so the 400 upright entry wins.
            int distance = weightDistance + slantDistance;
            // Strict comparison keeps the earlier, lighter entry on ties; an empty family returns
            // null.
            if(distance < bestDistance){
                bestDistance = distance;
                bestTypeface = f;
            }
        }

        return bestTypeface;
    }

}
