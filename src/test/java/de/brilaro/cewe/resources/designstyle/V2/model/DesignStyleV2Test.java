/*
 * Checks that a design style unmarshalled from one inline XML document gives back its header
 * values, the cliparts, fonts and layout collections that its rulesets and templates require, its
 * pages by position, and a template orientation's effective ruleset. The XML constant is the only
 * input, and each assertion reads back a value written in it.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A design style reads its pages, templates and rulesets; references by name resolve and an
 * orientation's rulesets join into its effective ruleset.
 */
@RunWith(RobolectricTestRunner.class)
public class DesignStyleV2Test {
    /**
     * Two pages: the first has no position and the second has position 'undefined'. Two templates
     * each have one 'all' orientation with one layout collection. Ruleset 'base' gives the clipart
     * its designElementId and a text its font and size; 'extra' names 'star' only, with
     * apply='byName'.
     */
    private static final String XML = "<designStyleV2>"
            + "<header><designElementId>style-1</designElementId><id>42</id></header>"
            + "<pages><page template='cover'/><page template='inner' position='undefined'/></pages>"
            + "<templates>"
            + "<template name='cover'><orientation value='all'><layouts><layoutCollection designElementId='lc-cover'/></layouts>"
            + "<ruleset name='base'/></orientation></template>"
            + "<template name='inner'><orientation value='all'><layouts><layoutCollection designElementId='lc-inner'/></layouts>"
            + "<ruleset name='base'/><ruleset name='extra'/></orientation></template>"
            + "</templates>"
            + "<rulesets>"
            + "<ruleset name='base'><cliparts><clipart name='star' designElementId='clip-star'/></cliparts>"
            + "<texts><text type='content' font='Sans' fontSize='12dp'/></texts></ruleset>"
            + "<ruleset name='extra'><cliparts apply='byName'><clipart name='star'/></cliparts></ruleset>"
            + "</rulesets></designStyleV2>";

    @Test
    public void readsTemplatesAndJoinsRulesets() throws Exception {
        DesignStyleV2 ds = new XMLUnmarshaller().unmarshal(XMLHelper.load(XML).getDocumentElement(), DesignStyleV2.class);

        assertEquals("style-1", ds.getDesignElementId());
        assertEquals(42, ds.getId());
        // 'star' appears in both rulesets, yet one id is expected: the clipart in 'extra' has no
        // designElementId of its own.
        assertArrayEquals(new String[]{"clip-star"}, ds.gatherRequiredCliparts());
        assertArrayEquals(new String[]{"Sans"}, ds.gatherRequiredFonts());
        // The expected order follows the template order in the XML, cover before inner.
        assertArrayEquals(new String[]{"lc-cover", "lc-inner"}, ds.gatherRequiredLayoutCollections(null));

        Pages pages = ds.getPages();
        // The page without a position attribute is expected among the first pages; the one marked
        // 'undefined' among the undefined pages.
        assertEquals("cover", pages.getFirstPages()[0].getTemplate());
        assertEquals("inner", pages.getUndefinedPages()[0].getTemplate());

        // PORTRAIT is asked of an orientation declared only as 'all', so 'all' must answer for it.
        Ruleset effective = ds.getTemplates().getTemplate("inner").getOrientation(OrientationEnum.PORTRAIT).getEffectiveRuleset();
        // the name reference of 'extra' resolved to the clipart of 'base'; the texts come from 'base'
        assertEquals("clip-star", effective.getCliparts().getClipart(0).getDesignElementId());
        // '12dp' must read back as exactly 12, since the delta is zero.
        assertEquals(12f, effective.getTexts().getText("content").getFontSizeDp(), 0f);
    }
}
