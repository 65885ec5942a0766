/*
 * Common base for serialized responses: a nested head element plus a server timestamp attribute,
 * parsed and written with a fixed date pattern.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.Date;

@Root(name = "generic response")
public class XTCIResponse implements Serializable {

	@Element
	private Head head;

	/**
	 * The pattern has seconds precision with no zone or fractional part, so the value is read in
	 * the parser's default time zone.
	 */
	@Attribute(name = "server_timestamp", datePattern = "yyyy-MM-dd'T'HH:mm:ss")
	private Date serverTimestamp;

	public Date getServerTimestamp() {
		return serverTimestamp;
	}

	public void setServerTimestamp(Date serverTimestamp) {
		this.serverTimestamp = serverTimestamp;
	}

	public Head getHead() {
		return head;
	}

	public void setHead(Head head) {
		this.head = head;
	}
	
	
}
