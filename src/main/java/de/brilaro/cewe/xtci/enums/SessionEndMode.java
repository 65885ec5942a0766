/*
 * Ways a session can end, each with a short string id; ABORTED_BY_USER uses "abort".
 */
package de.brilaro.cewe.xtci.enums;

public enum SessionEndMode {
	NORMAL ("normal"),
	ABORTED_BY_USER ("abort");
	
	private final String id;
	
	private SessionEndMode(String id){
		this.id = id;
	}
	
	public String getId(){
		return id;
	}
	
}
