/*
 * Serializable bean with three string attributes, matrix, key and url, held as given with plain
 * accessors.
 */
package de.brilaro.cewe.xtci.model.shop_system;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "editor_element")
public class EditorElement implements Serializable {
	/**
	 * matrix is kept as an unparsed string; nothing here reads or checks its format.
	 */
	@Attribute
	private String matrix;
	@Attribute
	private String key;
	@Attribute
	private String url;
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getMatrix() {
		return matrix;
	}
	public void setMatrix(String matrix) {
		this.matrix = matrix;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}



}
