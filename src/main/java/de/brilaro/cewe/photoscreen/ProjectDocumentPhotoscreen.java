/*
 * Photoscreen project document, serialised under the root name photoscreen; copy, hash and set all
 * defer to ProjectDocument.
 */
package de.brilaro.cewe.photoscreen;

import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "photoscreen")
public class ProjectDocumentPhotoscreen extends ProjectDocument{


	public ProjectDocumentPhotoscreen() {
		super();
	}


	public static ProjectDocumentPhotoscreen createEmpty() {
		return new ProjectDocumentPhotoscreen();
	}

	/**
	 * Copies the other document into a new instance through the inherited createCopyInternal.
	 */
	public static ProjectDocumentPhotoscreen createCopy(ProjectDocumentPhotoscreen other) {
		return createCopyInternal(other, new ProjectDocumentPhotoscreen());
	}


	@Override
	public void hash(HashCalculator digest) {
		super.hash(digest);
	}

	public void set(ProjectDocumentPhotoscreen other) {
		super.set(other);
	}
}
