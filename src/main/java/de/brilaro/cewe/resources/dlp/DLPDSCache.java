/*
 * Implements DLPCache over a DataSource. createId maps every string key to an Id under the
 * "DLPDSCache" name within that source, so write, read and invalidate for one key all address the
 * same stored entry.
 */
package de.brilaro.cewe.resources.dlp;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;

public class DLPDSCache implements DLPCache {

	private DataSource mDs;

	public DLPDSCache(DataSource ds) {
		this.mDs = ds;
	}

	/**
	 * Includes the data source's own id, so the same key yields different Ids in different
	 * sources.
	 */
	private Id createId(String id) {
		return Id.create(mDs.getId(), "DLPDSCache", id);
	}

	@Override
	public Result<None, DSErr> write(String id, String data) {
		return DS.write(mDs, createId(id), os -> {
			// The PrintWriter encodes UTF-8, matching how read decodes. It is flushed, not
			// closed, which leaves os open.
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
			pw.print(data);
			pw.flush();
			return Result.none();
		});
	}

	@Override
	public Result<String, DSErr> read(String id) {
		return DS.readUTF8(mDs, createId(id).toPath());
	}

	@Override
	public Result<None, DSErr> invalidate(String id) {
		// Deletes the entry stored by write for this key.
		return DS.delete(mDs, createId(id));
	}
}
