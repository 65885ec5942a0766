package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * The upload a start created, or the one a finish closed.
 */
@Root(name = "content")
public class UploadCtrlResponseContent implements Serializable {
	@Element
	private Upload upload;

	public Upload getUpload() {
		return upload;
	}
}
