/*
 * Holds one resource's id, its thumbnail id and a string property map. The constructor parses the
 * download URLs, size, update time and MIME type from that map once, so the getters return fixed
 * values and no parsing happens later.
 */
package de.brilaro.cewe.resources;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Map;

import std.datasource.abstractions.dao.Id;

public class ResourceDescriptor {
	
	public static final String RES_DOWNLOAD = "download";
    public static final String RES_THUMB_DOWNLOAD = "thumb_download";
	public static final String RES_DOWNLOAD_SIZE = "download_size";
	public static final String RES_DOWNLOAD_UPDATEDAT = "download_updatedat";
	public static final String RES_DOWNLOAD_MIME = "download_mime";
	
	private final Id resource;
	private final Id thumbnail;
	private final Map<String, String> properties;
	
	private final URL resourceDownload;
	private final URL thumbnailDownload;
	private final long resourceSize;
	private final long lastUpdatedAt;
    private final String resourceMimeType;
	
	public ResourceDescriptor(Id resource, Id thumbnail,
			Map<String, String> properties) throws MalformedURLException {
		this.resource = resource;
		this.thumbnail = thumbnail;
		this.properties = properties;
		
		// Every key except the MIME type must be present and well formed. A missing or bad URL
		// throws MalformedURLException, and a missing or bad number throws NumberFormatException,
		// so the constructor never finishes with some fields unset.
		this.resourceDownload = new URL(properties.get(RES_DOWNLOAD));
		this.thumbnailDownload = new URL(properties.get(RES_THUMB_DOWNLOAD));
		this.resourceSize = Long.parseLong(properties.get(RES_DOWNLOAD_SIZE));
		this.lastUpdatedAt = Long.parseLong(properties.get(RES_DOWNLOAD_UPDATEDAT));
		this.resourceMimeType = properties.get(RES_DOWNLOAD_MIME);
	}

	public URL getResourceDownload() {
		return resourceDownload;
	}

	/**
	 * The time is stored as epoch milliseconds and a new Date is built on each call, so callers
	 * cannot change the stored value; for example, 1000 gives one second after the epoch.
	 */
	public Date getLastUpdatedAt() {
		return new Date(lastUpdatedAt);
	}

	public URL getThumbnailDownload() {
		return thumbnailDownload;
	}

	public Id getResource() {
		return resource;
	}

	public long getResourceSize() {
		return resourceSize;
	}

	public Id getThumbnail() {
		return thumbnail;
	}

	/**
	 * Returns the same map passed to the constructor, so later edits to it show here but not in
	 * the fields already parsed.
	 */
	public Map<String, String> getProperties() {
		return properties;
	}

    public String getResourceMimeType() {
        return resourceMimeType;
    }
}
