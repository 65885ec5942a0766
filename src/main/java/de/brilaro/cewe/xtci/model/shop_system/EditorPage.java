/*
 * Serializable bean for one editor page: a title, a page number and the page's asset list, with
 * plain accessors.
 */
package de.brilaro.cewe.xtci.model.shop_system;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "editor_page")
public class EditorPage implements Serializable {
	/**
	 * String constants for layer names; no field or method of this class uses them.
	 */
	public static final String BACKGROUND = "background";
	public static final String PRINT_AREA = "print_area";
	public static final String FOREGROUND = "foreground";

	@Attribute
	private String title;

	/**
	 * getEditorPageAssets returns this list itself, or null if it was never set.
	 */
	@ElementList(entry="asset") 
	private List<Asset> editorPageAssets;
	/**
	 * Defaults to 0 when never set.
	 */
	@Attribute(name="page_number")
	private int pageNumber;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<Asset> getEditorPageAssets() {
		return editorPageAssets;
	}

	public void setEditorPageAssets(List<Asset> editorPageAssets) {
		this.editorPageAssets = editorPageAssets;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

}
