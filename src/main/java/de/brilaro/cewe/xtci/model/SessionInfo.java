/*
 * An immutable snapshot of a login session: its expiry, session string, login name and password,
 * OAuth token, two flags, and the arguments used to create it. Every field is final and set once
 * in the constructor, and there are only getters.
 */
package de.brilaro.cewe.xtci.model;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SessionInfo {
	private final Date mSessionValidUntil;
	private final String mSession;
	private final String mLoginName;
	private final String mLoginPwd;
	private final String mOAuthToken;
	private final Boolean mHasSingleSignOn;
	private final Boolean mXTCIPersistsUserData;
	private final List<String> mSessionCreationArgs;
	
	
	/**
	 * Any argument may be null. The Boolean flags keep null apart from false.
	 */
	public SessionInfo(Date sessionValidUntil, String session,
			String loginName, String loginPwd, String oAuthToken,
			Boolean hasSingleSignOn, Boolean xTCIPersistsUserData,
			List<String> sessionCreationArgs) {
		super();
		this.mSessionValidUntil = sessionValidUntil;
		this.mSession = session;
		this.mLoginName = loginName;
		this.mLoginPwd = loginPwd;
		this.mOAuthToken = oAuthToken;
		this.mHasSingleSignOn = hasSingleSignOn;
		this.mXTCIPersistsUserData = xTCIPersistsUserData;
        // unmodifiableList is a read-only view, not a copy. Callers cannot modify the list through
        // this object, but later edits to the original list still show through. A null list stays
        // null.
        this.mSessionCreationArgs = sessionCreationArgs == null ? null : Collections.unmodifiableList(sessionCreationArgs);
	}
	
	public Date getSessionValidUntil() {
		return mSessionValidUntil;
	}
	public String getSession() {
		return mSession;
	}
	public String getLoginName() {
		return mLoginName;
	}
	public String getLoginPwd() {
		return mLoginPwd;
	}
	public String getOAuthToken() {
		return mOAuthToken;
	}
	public Boolean getHasSingleSignOn() {
		return mHasSingleSignOn;
	}
	public Boolean getXTCIPersistsUserData() {
		return mXTCIPersistsUserData;
	}
    public List<String> getSessionCreationArgs() {
        return this.mSessionCreationArgs;
    }
}
