/*
 * Response with root element response that carries a single UploadCtrlResponseContent element
 * through getContent and setContent.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "response")
public class UploadCtrlResponse extends XTCIResponse {
	@Element
	private UploadCtrlResponseContent content;

	public UploadCtrlResponseContent getContent() {
		return content;
	}

	public void setContent(UploadCtrlResponseContent content) {
		this.content = content;
	}
}
