/*
 * Maps "order_txt_lines" to a head attribute and a list of "line" entries held as
 * InnerElementStrings; Article.containsOrderTxTLine searches these lines ignoring case.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name="order_txt_lines")
public class ArticleOrderTxtLines implements Serializable {

	@Attribute
	private String head;
	
	@ElementList(entry="line")
	private List<InnerElementString> lines;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public List<InnerElementString> getLines() {
		return lines;
	}

	public void setLines(List<InnerElementString> lines) {
		this.lines = lines;
	}
	
}
