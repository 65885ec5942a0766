package com.brilaro.wdg.video;

import de.brilaro.core.json.JSONObject;

import std.Function;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DTOFactory;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTPixelRotatedDimension;
import std.datasource.abstractions.dao.FieldLong;
import std.datasource.abstractions.dao.Id;
import std.datasource.implementations.DataSourceCache;

/**
 * Datatype which will be injected into the DataObject of a DataSource.
 */
public class DTVideoLength implements FieldLong {

	private long mVideoLengthinMs;

	static {
		// Runs once when the class is loaded; Native.ensure triggers that load.
		DTOFactory.getFactory().registerSerializer(new DTOFactory.DTOJSONSerializer<DTVideoLength>() {

			@Override
			public Class<DTVideoLength> getType() {
				return DTVideoLength.class;
			}

			@Override
			public Function getFactory() {
				return (Object l) -> {
					// The factory receives the raw value and casts it to Long, so a null or
					// non-Long argument throws.
					return new DTVideoLength((Long) l);
				};
			}

			@Override
			public DTVideoLength read(JSONObject json) {
				// A missing "videoLength" key means no video length, so null is returned instead
				// of throwing.
				if (!json.has(getFieldName())) {
					return null;
				}

				return new DTVideoLength(json.getLong(getFieldName()));
			}

			@Override
			public void write(DTVideoLength dt, JSONObject json) {
				json.put(getFieldName(), dt.getMilliseconds());
			}

			@Override
			public String getFieldName() {
				return "videoLength";
			}
		});
	}

	public DTVideoLength(long length) {
		mVideoLengthinMs = length;
	}

	@Override
	public Long getValue() {
		return mVideoLengthinMs;
	}

	/**
	 * Returns the length of the video in milliseconds.
	 */
	public long getMilliseconds() {
		return mVideoLengthinMs;
	}


	/**
	 * Tries to get the DTO from the memory cache and returns it if it carries a video length. If not present in cache
	 * or no video, null is reported.
	 */
	public static DTO getCachedDTOWithVideoLength(Id id) {
		// An error means the DTO is not in the memory cache.
		Result<DTO, DSErr> dto = DataSourceCache.getDTO(VFS.getCache(), id);
		if (dto.hasErr()) {
			return null;
		}
		// Only a DTO that already carries a video length counts as a hit.
		if (dto.get().get(DTVideoLength.class).isOk()) {
			return dto.get();
		}
		return null;
	}

	/**
	 * Redefines the DTO with the video length and, if a positive width or height is given, the rotated pixel
	 * dimension, and returns the result.
	 */
	public static DTO redefineDTO(DTO dto, long videoLength, int width, int height) {
		DTOBuilder builder = DTOBuilder.define(dto).put(DTVideoLength.class, new DTVideoLength(videoLength));
		// A dimension is stored if either side is positive, so for example 0 x 720 is still
		// written.
		if (height > 0 || width > 0) {
			builder.put(DTPixelRotatedDimension.class, new DTPixelRotatedDimension(new DTPixelRotatedDimension.Dimension(width, height)));
		}

		return builder.create();
	}

	/**
	 * Update the metadata in the cache for the given DTO.
	 */
	public static void updateCache(DTO dto, long videoLength, int width, int height) {
		DataSourceCache.putDTO(VFS.getCache(), redefineDTO(dto, videoLength, width, height));
	}


	/**
	 * Empty on purpose: calling it forces the class to load, which runs the static serializer
	 * registration.
	 */
	public static void ensure() {

	}

}
