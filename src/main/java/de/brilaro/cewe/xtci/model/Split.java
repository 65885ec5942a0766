package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * Block number no of a file cut for the upload, stored under filename.
 */
@Root(name = "split")
public class Split implements Serializable {
	@Attribute
	private int no;
	@Attribute
	private String filename;
	@Attribute
	private int filesize;

	public void setNo(int no) {
		this.no = no;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getFilesize() {
		return filesize;
	}

	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}
}
