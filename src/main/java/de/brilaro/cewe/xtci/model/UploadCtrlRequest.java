/*
 * Client session request with root uploadctrl_request whose only data of its own is the action
 * attribute.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "uploadctrl_request")
public class UploadCtrlRequest extends ClientSessionRequest {
	/**
	 * Known values for action; setAction accepts any string, so these values are not enforced.
	 */
	public static final String ACTION_BULKSTART = "bulk_start";
	public static final String ACTION_BULKSTOP = "bulk_stop";
	public static final String ACTION_START = "start";
	public static final String ACTION_STOP = "stop";

	@Attribute
	private String action;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
