/*
 * Holds the client identification sent with requests: key account, customer and client ids, client
 * version, name, locale and client group as child elements, plus a client_config attribute. The
 * order values number the seven elements from 1 to 7 independently of the order the fields are
 * declared in. Ids are wrapped in InnerElementInt and text in InnerElementString, and every field
 * has a plain getter and setter.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "dummy")
public class ClientRequest {

	@Element(name = "keyacc_id", order=1)
	private InnerElementInt keyAccId;

	@Element(name = "client_id", order=3)
	private InnerElementInt clientId;

	@Element(name = "client_version", order=4)
	private InnerElementString clientVersion;

	@Element(name = "client_name", order=5)
	private InnerElementString clientName;

	@Element(name = "locale", order=6)
	private InnerElementString locale;
	
	@Element(name = "client_group", order=7)
	private InnerElementString clientGroup;

	/**
	 * The only value mapped as an attribute rather than a child element, so it carries no order
	 * value.
	 */
	@Attribute(name = "client_config")
	private String clientConfig;
	
	/**
	 * Declared last but numbered 2, so it places between keyacc_id and client_id wherever the
	 * order values decide the sequence.
	 */
	@Element(name = "customer_id", order=2)
	private InnerElementInt customerId;

	public InnerElementInt getKeyAccId() {
		return keyAccId;
	}

	public void setKeyAccId(InnerElementInt keyAccId) {
		this.keyAccId = keyAccId;
	}

	public InnerElementInt getClientId() {
		return clientId;
	}

	public void setClientId(InnerElementInt clientId) {
		this.clientId = clientId;
	}

	public InnerElementString getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(InnerElementString clientVersion) {
		this.clientVersion = clientVersion;
	}

	public InnerElementString getClientName() {
		return clientName;
	}

	public void setClientName(InnerElementString clientName) {
		this.clientName = clientName;
	}

	public InnerElementString getLocale() {
		return locale;
	}

	public void setLocale(InnerElementString locale) {
		this.locale = locale;
	}

	public InnerElementString getClientGroup() {
		return clientGroup;
	}

	public void setClientGroup(InnerElementString clientGroup) {
		this.clientGroup = clientGroup;
	}

	public String getClientConfig() {
		return clientConfig;
	}

	public void setClientConfig(String clientConfig) {
		this.clientConfig = clientConfig;
	}

	public InnerElementInt getCustomerId() {
		return customerId;
	}

	public void setCustomerId(InnerElementInt customerId) {
		this.customerId = customerId;
	}
}
