package de.brilaro.cewe.event_box;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ProjectDocumentEventBoxTest {

    /** Null and a box whose design differs but hashes alike ("Aa", "BB") are not equal to a box. */
    @Test
    public void boxEqualsNeitherNullNorAnotherDesign() {
        ProjectDocumentEventBox box = new ProjectDocumentEventBox();
        box.setDesign("Aa");
        ProjectDocumentEventBox other = new ProjectDocumentEventBox();
        other.setDesign("BB");
        assertFalse(box.equals(other));
        assertFalse(box.equals(null));
    }
}
