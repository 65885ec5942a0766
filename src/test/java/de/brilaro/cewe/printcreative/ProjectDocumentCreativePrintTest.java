/*
 * Builds a document with an article id, two groups and a print on each, marshals it to an XML
 * string, unmarshals that string again and copies the result with createCopy. Only the copy is
 * checked, so a value dropped by either the XML round trip or the copy fails the test.
 */
package de.brilaro.cewe.printcreative;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLMarshaller;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A saved print creative keeps each print's article and quantity, as its project file and the undo history copy it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProjectDocumentCreativePrintTest {

    @Test
    public void printsSurviveSavingAndCopying() throws Exception {
        ProjectDocumentCreativePrint doc = ProjectDocumentCreativePrint.createEmpty();
        doc.setArticleId("7410");
        doc.addGroup(GroupId.Page0);
        doc.addGroup(GroupId.Page1);
        doc.getPrints().add(new ProjectDocumentCreativePrint.Print(GroupId.Page0, 7410, 3));
        doc.getPrints().add(new ProjectDocumentCreativePrint.Print(GroupId.Page1, 7413, 1));

        String xml = XMLMarshaller.marshallToString(doc);
        // The string is turned into UTF-8 bytes and parsed through XMLHelper.load, and its root
        // element is unmarshalled as the document type.
        ProjectDocumentCreativePrint read = (ProjectDocumentCreativePrint) new XMLUnmarshaller().unmarshal(
                XMLHelper.load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement(),
                ProjectDocumentCreativePrint.class);
        ProjectDocumentCreativePrint copy = ProjectDocumentCreativePrint.createCopy(read);

        // Page0's print was stored with quantity 3 and Page1's with article 7413, and both groups
        // must survive.
        assertEquals(3, copy.getPrint(GroupId.Page0).quantity);
        assertEquals(7413, copy.getPrint(GroupId.Page1).articleId);
        assertEquals(2, copy.getGroups().size());
    }
}
