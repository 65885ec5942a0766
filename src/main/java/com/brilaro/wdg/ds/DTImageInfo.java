/*
 * Wraps an ImageInfo as an immutable data-transfer value and registers its JSON serializer when
 * the class initializes, which an init() call forces.
 */
package com.brilaro.wdg.ds;

import com.brilaro.wdg.ImageInfo;

import de.brilaro.core.json.JSONObject;

import std.Function;
import std.Optional;
import std.datasource.DTO;
import std.datasource.DTOFactory;
import std.datasource.abstractions.dao.ImmutableDataTransfer;

public class DTImageInfo extends ImmutableDataTransfer<ImageInfo> {

	static {
		DTOFactory.getFactory().registerSerializer(new DTOFactory.DTOJSONSerializer<DTImageInfo>() {
			@Override
			public Class<DTImageInfo> getType() {
				return DTImageInfo.class;
			}


			@Override
			public Function getFactory() {
				return new Function<DTImageInfo, Object>() {
					@Override
					public DTImageInfo apply(Object o) {
						return new DTImageInfo((ImageInfo)o);
					}

				};


			}

			@Override
			public DTImageInfo read(JSONObject in) {
				// Reading parses from the whole JSON object rather than one field and yields null
				// when no ImageInfo can be built. write likewise lets ImageInfo put its fields
				// into out.
				Optional<ImageInfo> imageInfo = ImageInfo.fromJson(in);
				if (imageInfo.isPresent()){
					return new DTImageInfo(imageInfo.get());
				}
				return null;


			}


			@Override
			public void write(DTImageInfo inst, JSONObject out) {
				inst.getValue().toJson(out);
			}

			@Override
			public String getFieldName() {
				return "imageInfo";
			}
		});
	}



	public DTImageInfo(ImageInfo imageInfo) {
		super(imageInfo);
	}


	@Override
	public DTImageInfo setValue(ImageInfo inst) {
		// Returns a new wrapper instead of changing this one.
		return new DTImageInfo(inst);
	}

	public static void init(){

	}

}
