/*
 * Describes an upload to be started and turns it into the JSON body of the upload POST.
 */
package de.brilaro.cewe.cmp2.photos.upload;

import de.brilaro.core.json.JSONObject;

public class CMPNewUpload {
	private String clientKey;
	private long expectedFileSizeInBytes;
	private long chunkSizeInBytes;
	private String filename;

	public CMPNewUpload(String clientKey, long expectedFileSizeInBytes, long chunkSizeInBytes, String filename) {
		this.clientKey = clientKey;
		this.expectedFileSizeInBytes = expectedFileSizeInBytes;
		this.chunkSizeInBytes = chunkSizeInBytes;
		this.filename = filename;
	}

	/**
	 * isAutoUpload is always false here. Each call builds a new object, so
	 * PhotosUploadEndpoint.post can add projectId and orderId to it without changing this
	 * instance.
	 */
	public JSONObject toJSON(){
		final JSONObject jsonObject = new JSONObject();
		jsonObject.put("clientKey", clientKey);
		jsonObject.put("expectedFileSizeInBytes", expectedFileSizeInBytes);
		jsonObject.put("chunkSizeInBytes", chunkSizeInBytes);
		jsonObject.put("filename", filename);
		jsonObject.put("isAutoUpload", false);
		return jsonObject;
	}
}
