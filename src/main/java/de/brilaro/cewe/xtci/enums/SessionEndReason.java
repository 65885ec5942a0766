/*
 * Reasons for ending a session, each keyed by its constant name in lowercase.
 */
package de.brilaro.cewe.xtci.enums;

public enum SessionEndReason {

	BLANK ("blank"),
	UPLOAD ("upload"),
	TIME ("time"),
	PAYMENT ("payment"),
	PERSONAL ("personal"),
	OTHERS ("others");
	
	private final String id;
	
	private SessionEndReason(String id){
		this.id = id;
	}
	
	public String getId(){
		return id;
	}
	
}
