/*
 * Builds a layout with id DE and layout id postal, made of two rows with two fields each. It
 * marshals the layout into the root element of a new layout document, serialises that to text and
 * spot-checks it. It then parses the text and unmarshals it into a fresh Layout. The field helper
 * sets the three string attributes and lets a caller pass null to leave one unset.
 */
package de.brilaro.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.brilaro.cewe.resources.address_layouts.xml.Field;
import de.brilaro.cewe.resources.address_layouts.xml.Layout;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLMarshaller;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

/**
 * An address layout (attributes, a list of rows, each a list of fields) marshals to XML text and
 * unmarshals back to the same layout.
 */
@RunWith(RobolectricTestRunner.class)
public class XMLBindingTest {
    private static Field field(String name, String maxLength, String mandatory) {
        Field f = new Field();
        f.setName(name);
        f.setMaxLength(maxLength);
        f.setMandatory(mandatory);
        return f;
    }

    @Test
    public void layoutMarshalsToXmlAndBack() throws Exception {
        Layout layout = new Layout();
        layout.setId("DE");
        layout.setLayoutID("postal");
        Layout.Row names = new Layout.Row();
        // middle_name has a null mandatory value, which must come back as null rather than as an
        // empty string.
        names.setFields(Arrays.asList(field("firstname", "30", "true"), field("middle_name", "20", null)));
        Layout.Row street = new Layout.Row();
        street.setFields(Arrays.asList(field("street", "40", "true"), field("house_no", "8", "true")));
        layout.setRows(Arrays.asList(names, street));

        Document doc = XMLHelper.createDocument("layout");
        new XMLMarshaller().marshal(doc.getDocumentElement(), layout);
        String xml = XMLHelper.transform(doc);
        // The maxLength property is written as the lower-case attribute maxlength, and each row as
        // its own row element.
        assertTrue(xml, xml.contains("maxlength=\"30\""));
        assertTrue(xml, xml.contains("<row>"));

        Layout back = new XMLUnmarshaller().unmarshal(XMLHelper.load(xml).getDocumentElement(), Layout.class);
        assertEquals("DE", back.getId());
        assertEquals("postal", back.getLayoutID());
        assertEquals(2, back.getRows().size());
        // getFields joins the rows in order, so index 1 is middle_name from the first row and
        // index 3 is house_no from the second.
        Field[] fields = back.getFields();
        assertEquals(4, fields.length);
        assertEquals("middle_name", fields[1].getName());
        assertEquals("20", fields[1].getMaxLength());
        assertEquals(null, fields[1].getMandatory());
        assertEquals("house_no", fields[3].getName());
        assertArrayEquals(new String[]{"separate_name", "separate_street"}, back.gatherXTCIFlags());
    }
}
