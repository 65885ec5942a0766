/*
 * Holds the data of one upload for the XML root element upload: its id, URL and file name as
 * string wrappers, plus the submitted and total byte counts as int wrappers, each read and written
 * through a plain getter and setter pair.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "upload")
public class Upload {
	@Element
	private InnerElementString uplid;

	@Element
	private InnerElementString uplurl;

	@Element
	private InnerElementString filename;

	/**
	 * The two byte counts name their elements explicitly, as submitted_bytes and total_bytes,
	 * while the three string elements above give no name in their annotation.
	 */
	@Element(name = "submitted_bytes")
	private InnerElementInt submittedBytes;

	@Element(name = "total_bytes")
	private InnerElementInt totalBytes;

	public InnerElementString getUplid() {
		return uplid;
	}

	public void setUplid(InnerElementString uplid) {
		this.uplid = uplid;
	}

	public InnerElementString getUplurl() {
		return uplurl;
	}

	public void setUplurl(InnerElementString uplurl) {
		this.uplurl = uplurl;
	}

	public InnerElementString getFilename() {
		return filename;
	}

	public void setFilename(InnerElementString filename) {
		this.filename = filename;
	}

	public InnerElementInt getSubmittedBytes() {
		return submittedBytes;
	}

	public void setSubmittedBytes(InnerElementInt submittedBytes) {
		this.submittedBytes = submittedBytes;
	}

	public InnerElementInt getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(InnerElementInt totalBytes) {
		this.totalBytes = totalBytes;
	}
}
