/*
 * Project document serialized under the XML root "poster" that adds no state to ProjectDocument.
 * Its factories create an empty document or copy another through createCopyInternal, and hash and
 * set simply delegate to the base class.
 */
package de.brilaro.cewe.poster;

import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "poster")
public class ProjectDocumentPoster extends ProjectDocument {

    public static ProjectDocumentPoster createEmpty() {
        return new ProjectDocumentPoster();
    }

    public static ProjectDocumentPoster createCopy(ProjectDocumentPoster other) {
        ProjectDocumentPoster ppm = new ProjectDocumentPoster();
        return createCopyInternal(other, ppm);
    }

    @Override
    public void hash(HashCalculator calc) {
        super.hash(calc);
    }

    public void set(ProjectDocumentPoster other) {
        super.set(other);
    }

}
