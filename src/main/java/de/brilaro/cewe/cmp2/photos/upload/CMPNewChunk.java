/*
 * Immutable description of one chunk: the MIME type and byte size that the upload PUT sends.
 */
package de.brilaro.cewe.cmp2.photos.upload;

public class CMPNewChunk {
	private String mimeType;
	private long chunkSize;

	public CMPNewChunk(String mimeType, long chunkSize) {
		this.mimeType = mimeType;
		this.chunkSize = chunkSize;
	}

	public String getMimeType() {
		return mimeType;
	}

	public long getChunkSize() {
		return chunkSize;
	}
}
