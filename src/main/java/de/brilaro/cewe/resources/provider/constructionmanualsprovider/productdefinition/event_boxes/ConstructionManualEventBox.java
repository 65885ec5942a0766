package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.event_boxes;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

/**
 * The construction manual of an event box: the outer and the inner printed side.
 */
@Root(name = "definition")
public class ConstructionManualEventBox {
	@Attribute
	private int articleId;
	@Attribute
	private int version;
	@Element
	private Page outerPage;
	@Element
	private Page innerPage;

	public int getArticleId() {
		return articleId;
	}

	public int getVersion() {
		return version;
	}

	public Page getOuterPage() {
		return outerPage;
	}

	public Page getInnerPage() {
		return innerPage;
	}
}
