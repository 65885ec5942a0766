/*
 * Read-only holder for one client_strategy_exception element, with ten string attributes mapped by
 * the names in their annotations. Besides appId and appSec, the attributes come in strategy/target
 * pairs for connect, password, user insert and my account. There are no setters and no constructor
 * that takes values, so the fields only get values when the element is read into the object.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * Where a key account handles a user action itself: each strategy names how (e.g. goto_url), each target where; connect target, app id and secret belong to the key account's own sign-in.
 */
@Root(name = "client_strategy_exception")
public class ClientStrategyException implements Serializable {
	/**
	 * The XML names are snake case and differ from the field names; the name argument of each
	 * annotation binds them.
	 */
	@Attribute(name = "connect_strategy")
	private String connectStrategy;
	@Attribute(name = "connect_target")
	private String connectTarget;
	@Attribute(name = "app_id")
	private String appId;
	/**
	 * Held as a plain string and handed out unchanged by getAppSec.
	 */
	@Attribute(name = "app_sec")
	private String appSec;
	@Attribute(name = "password_strategy")
	private String passwordStrategy;
	@Attribute(name = "password_target")
	private String passwordTarget;
	@Attribute(name = "userinsert_strategy")
	private String userinsertStrategy;
	@Attribute(name = "userinsert_target")
	private String userinsertTarget;
	@Attribute(name = "my_account_strategy")
	private String myAccountStrategy;
	@Attribute(name = "my_account_target")
	private String myAccountTarget;

	public String getConnectStrategy() {
		return connectStrategy;
	}

	public String getConnectTarget() {
		return connectTarget;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppSec() {
		return appSec;
	}

	public String getPasswordStrategy() {
		return passwordStrategy;
	}

	public String getPasswordTarget() {
		return passwordTarget;
	}

	public String getUserinsertStrategy() {
		return userinsertStrategy;
	}

	public String getUserinsertTarget() {
		return userinsertTarget;
	}

	public String getMyAccountStrategy() {
		return myAccountStrategy;
	}

	public String getMyAccountTarget() {
		return myAccountTarget;
	}
}
