/*
 * Start and stop actions for bulk upload, each keyed by a lowercase string id.
 */
package de.brilaro.cewe.xtci.enums;

public enum UploadCtrlAction {
	BULK_START ("bulk_start"),
	BULK_STOP ("bulk_stop");
	
	private final String id;
	
	private UploadCtrlAction(String id){
		this.id = id;
	}
	
	public String getId(){
		return id;
	}
	
}
