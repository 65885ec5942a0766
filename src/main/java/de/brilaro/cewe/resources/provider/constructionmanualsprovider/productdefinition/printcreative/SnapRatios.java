/*
 * Maps the "snapratios" element to its list of ratio entries and converts them to Fractions on
 * first request. getFractions is synchronized, so the list is built once and cached. Later calls
 * return that same list object.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.printcreative;

import de.brilaro.core.math.Fraction;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.ArrayList;
import java.util.List;

@Root(name = "snapratios")
public class SnapRatios {

    /**
     * Has no serializer annotation, so it is never read from XML. It stays null until getFractions
     * fills it from ratios.
     */
    private List<Fraction> fractions;

    @ElementList(entry = "ratio")
    private List<Ratio> ratios;

    /**
     * Once the cache exists it is never rebuilt, so changes to ratios after the first call are not
     * reflected.
     */
    public synchronized List<Fraction> getFractions()
    {
        if(fractions == null)
        {
            fractions = new ArrayList<>();
            for(Ratio ratio : ratios)
            {
                fractions.add(ratio.getFraction());
            }
        }

        return fractions;
    }
}
