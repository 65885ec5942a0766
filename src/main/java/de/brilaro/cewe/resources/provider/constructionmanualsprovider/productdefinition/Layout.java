/*
 * Binds a "layout" element's group id, layout id and photo count as attributes, which can be read
 * through getters only.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "layout")
public class Layout {
	@Attribute
	private String groupId;
	@Attribute
	private String layoutId;
	@Attribute
	private int photos;

	public Layout(String groupId, String layoutId, int photos) {
		this.groupId = groupId;
		this.layoutId = layoutId;
		this.photos = photos;
	}

	/**
	 * Leaves both ids null and photos at zero.
	 */
	public Layout() {
	}

	public String getGroupId() {
		return groupId;
	}

	public String getLayoutId() {
		return layoutId;
	}

	public int getPhotos() {
		return photos;
	}
}
