/*
 * Stand-in for the native SVG engine (not available here): its bindings to the app's data
 * sources.
 */
package de.brilaro.svg_binding;

import de.brilaro.io_binding.MemBuffer;
import de.brilaro.io_binding.NativeInput;
import de.brilaro.svg.InputBindings;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.InputStream;

import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSHandle;
import std.datasource.abstractions.dao.Id;

/**
 * Reads the files an SVG document refers to (given as ids) from a data source pool.
 */
public class SVGInputBinding implements InputBindings, Closeable {
	private final DSHandle mPool;

	public SVGInputBinding(DSHandle pool) {
		mPool = pool;
	}

	private byte[] read(String path) {
		Optional<Id> id = Id.parse(path);
		if (!id.isPresent()) {
			return null;
		}
		Result<byte[], DSErr> bytes = DS.read(mPool, id.get(), in -> {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return Result.ok(out.toByteArray());
		});
		return bytes.isOk() ? bytes.get() : null;
	}

	@Override
	public NativeInput getFile(String path) {
		byte[] bytes = read(path);
		if (bytes == null) {
			return null;
		}
		MemBuffer buffer = new MemBuffer();
		buffer.write(bytes);
		buffer.seek(0);
		return new NativeInput(buffer);
	}

	@Override
	public InputStream openStream(String path) {
		byte[] bytes = read(path);
		return bytes == null ? null : new ByteArrayInputStream(bytes);
	}

	@Override
	public void close() {
	}
}
