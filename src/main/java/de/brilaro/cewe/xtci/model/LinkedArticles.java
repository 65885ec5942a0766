/*
 * Wraps the linked_articles element, whose linked_article children are collected into a list of
 * IDObject entries; the getter returns the stored list itself, so changing it changes this object.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "linked_articles")
public class LinkedArticles implements Serializable {

	@ElementList(entry = "linked_article")
	private List<IDObject> linkedArticles;

	public List<IDObject> getLinkedArticles() {
		return linkedArticles;
	}

	public void setLinkedArticles(List<IDObject> linkedArticles) {
		this.linkedArticles = linkedArticles;
	}
}
