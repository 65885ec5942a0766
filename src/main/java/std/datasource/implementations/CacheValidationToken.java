/*
 * Serializable token that decides whether a cached resource is stale by comparing its expected
 * validation code with the code stored under a path in the VFS cache, and records the new code
 * once the caller has refreshed the resource. Set the path and code before calling needsUpdate or
 * updateCache.
 */
package std.datasource.implementations;

import java.io.Serializable;

import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Path;

public final class CacheValidationToken implements Serializable {
	private Path path;
	private String validationCode;
	private boolean forceUpdate = false;

	/**
	 * Transient, so after deserialization it is null again and the next needsUpdate rereads the
	 * cache.
	 */
	private transient String validationCodeFromCache = null;

	public boolean needsUpdate(){
		if(forceUpdate) return true;
		if(validationCodeFromCache == null) {
			// A failed read counts as an empty stored code, so any non-empty expected code then
			// needs an update.
			validationCodeFromCache = DS.readUTF8(VFS.getCache(), path).getOrDefault("");
		}

		return !validationCodeFromCache.equals(validationCode);
	}

	public Result<None, DSErr> updateCache(){
		Result<None, DSErr> result = DS.writeUTF8(VFS.getCache(), path, validationCode);
		// Set whatever the write returns, so later needsUpdate calls on this object compare
		// against this code without rereading.
		validationCodeFromCache = validationCode;
		return result;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	public void setValidationCode(String validationCode) {
		this.validationCode = validationCode;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
}
