package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

/**
 * The key account groups a key account belongs to, or a request asks for.
 */
@Root(name = "groups")
public class KAGroups implements Serializable {
	@ElementList(entry = "group")
	private List<InnerElementInt> groups;

	public List<InnerElementInt> getGroups() {
		return groups;
	}

	public void setGroups(List<InnerElementInt> groups) {
		this.groups = groups;
	}
}
