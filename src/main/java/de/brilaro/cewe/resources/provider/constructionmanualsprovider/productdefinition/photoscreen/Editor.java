package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.photoscreen;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

/** The editor part of a photo screen's construction manual: its frame. */
@Root(name = "editor")
public class Editor {
	@Element
	private Frame frame;

	public Frame getFrame() {
		return frame;
	}
}
