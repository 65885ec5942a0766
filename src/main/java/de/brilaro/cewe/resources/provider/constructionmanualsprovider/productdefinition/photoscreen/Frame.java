package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.photoscreen;

import com.brilaro.wdg.Scalar;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

/** The frame around a photo screen: the same width on every side. */
@Root(name = "frame")
public class Frame {
	@Attribute
	private String size;

	public Scalar<Scalar.UnitLength> getFrameSize() {
		return Scalar.UnitLength.parseLength(size);
	}
}
