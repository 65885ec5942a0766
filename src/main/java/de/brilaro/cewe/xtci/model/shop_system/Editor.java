/*
 * Serializable bean for an editor: a list of pages and a list of assets with accessors, plus a
 * timestamp attribute.
 */
package de.brilaro.cewe.xtci.model.shop_system;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "editor")
public class Editor implements Serializable {
	
	@ElementList(entry="editor_page") 
	private List<EditorPage> editorPages;
	/**
	 * The getters return the stored list itself, or null when nothing has set it.
	 */
	public List<EditorPage> getEditorPages() {
		return editorPages;
	}
	public void setEditorPages(List<EditorPage> editorPages) {
		this.editorPages = editorPages;
	}
	public List<Asset> getEditorAssets() {
		return editorAssets;
	}
	public void setEditorAssets(List<Asset> editorAssets) {
		this.editorAssets = editorAssets;
	}
	@ElementList(entry="asset") 
	private List<Asset> editorAssets;
	@Attribute
	private String timestamp;
	


}
