/*
 * Postcard project document that serializes under the XML root "postcard". It offers factories for
 * an empty instance and for a copy built through createCopyInternal, and passes hashing and set
 * straight to ProjectDocument.
 */
package de.brilaro.cewe.postcard;

import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "postcard")
public class ProjectDocumentPostcard extends ProjectDocument {

    public static ProjectDocumentPostcard createEmpty() {
        return new ProjectDocumentPostcard();
    }

    public static ProjectDocumentPostcard createCopy(ProjectDocumentPostcard other) {
        return createCopyInternal(other, new ProjectDocumentPostcard());
    }

    @Override
    public void hash(HashCalculator hashCalculator) {
        super.hash(hashCalculator);
    }

    /**
     * Accepts only another postcard document.
     */
    public void set(ProjectDocumentPostcard ref) {
        super.set(ref);
    }

}
