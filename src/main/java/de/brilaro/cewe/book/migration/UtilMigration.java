/*
 * Returns the id of the element whose "DoublePage"-prefixed id has the largest numeric suffix,
 * compared as a number so DoublePage12 beats DoublePage3; null when none match.
 */
package de.brilaro.cewe.book.migration;

import de.brilaro.core.xml.dom.XMLElement;

import java.util.List;

public class UtilMigration {
	public static String getLastDoublePageId(List<XMLElement> lstDoublePages) {
		String lastId = null;
		Integer maxNo = null;
		for (XMLElement child : lstDoublePages) {
			String id = child.getAttribute("id");
			if (id.startsWith("DoublePage")) {
				int no = Integer.valueOf(id.substring(10));
				if (maxNo == null || no > maxNo) {
					maxNo = no;
					lastId = id;
				}
			}
		}
		return lastId;
	}
}
