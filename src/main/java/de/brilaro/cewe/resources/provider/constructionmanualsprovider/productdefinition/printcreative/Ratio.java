/*
 * Maps a "ratio" element whose text content is kept as a string. getFraction parses it into a
 * Fraction on each call.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.printcreative;

import de.brilaro.core.math.Fraction;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.Text;

@Root(name = "ratio")
public class Ratio {

    @Text
    private String ratio;

    public Fraction getFraction()
    {
        return Fraction.parseFraction(ratio);
    }
}
