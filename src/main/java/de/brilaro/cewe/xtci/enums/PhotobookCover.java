/*
 * Three photobook cover kinds, each built with a lowercase string id.
 */
package de.brilaro.cewe.xtci.enums;

public enum PhotobookCover {
	Tacked("tacked"),
	Soft("soft"),
	Hard("hard");
	
	private final String id;
	
	private PhotobookCover(String id){
		this.id = id;
	}
	
}
