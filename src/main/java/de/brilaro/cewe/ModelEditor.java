/*
 * Lets an editor be pointed at a different project document.
 */
package de.brilaro.cewe;

import de.brilaro.cewe.wdyppm.v1.ProjectDocument;

public interface ModelEditor<DocumentType extends ProjectDocument> {
	void setModel(DocumentType document);
}
