/*
 * Defines the model type stored under the XML root "adventcalendar", with no fields beyond
 * ProjectDocument. Its factories make an empty instance or a copy through createCopyInternal, and
 * hash and set only defer to the superclass.
 */
package de.brilaro.cewe.adventcalendar;

import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "adventcalendar")
public class ProjectDocumentAdventCalendar extends ProjectDocument {
    public ProjectDocumentAdventCalendar() {
        super();
    }

    public static ProjectDocumentAdventCalendar createEmpty() {
        return new ProjectDocumentAdventCalendar();
    }

    public static ProjectDocumentAdventCalendar createCopy(ProjectDocumentAdventCalendar original) {
        return createCopyInternal(original, new ProjectDocumentAdventCalendar());
    }

    @Override
    public void hash(HashCalculator digest) {
        super.hash(digest);

    }

    public void set(ProjectDocumentAdventCalendar original) {
        super.set(original);
    }
}
