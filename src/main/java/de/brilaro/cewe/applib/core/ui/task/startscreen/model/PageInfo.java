/*
 * Pairs a display name with its PageType, both set only in the constructor.
 */
package de.brilaro.cewe.applib.core.ui.task.startscreen.model;

public class PageInfo {
	private String name;
	private PageType id;

	public PageInfo(String name, PageType id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public PageType getId() {
		return id;
	}
}
