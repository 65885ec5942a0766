/*
 * Stores detected face rectangles as an immutable data-transfer value on a DTO, using a JSON
 * serializer that the static block registers when the class initializes. Faces holds the face
 * array and converts it to and from Gson JSON. putIntoCache and getFromCache read and write that
 * value on a file id's VFS cache entry. faceRectPreservingCropMatrix builds a centered crop matrix
 * for an image and, when the DTO carries faces, shifts it toward the union of their relative
 * boxes.
 */
package com.brilaro.wdg.ds;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.Gravity;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.core.gson.GsonInstance;
import de.brilaro.core.json.JSONObject;

import java.util.Arrays;
import java.util.EnumSet;

import std.Function;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DSHandle;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DTOFactory;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.ImmutableDataTransfer;
import std.datasource.implementations.DataSourceCache;

public class DTFaces extends ImmutableDataTransfer<DTFaces.Faces> {

	static {
		// Registration happens once the class is initialized, and calling init() is enough to
		// trigger it.
		DTOFactory.getFactory().registerSerializer(new DTOFactory.DTOJSONSerializer<DTFaces>() {
			@Override
			public Class<DTFaces> getType() {
				return DTFaces.class;
			}


			@Override
			public Function getFactory() {
				return new Function<DTFaces, Object>() {
					@Override
					public DTFaces apply(Object o) {
						// The factory receives the raw Faces value and wraps it. An argument that
						// is not a Faces fails the cast.
						return new DTFaces((Faces) o);
					}
				};
			}

			@Override
			public DTFaces read(JSONObject in) {

				// The faces are kept as one JSON string under the "faces" field, so a missing
				// field yields null rather than an empty Faces.
				String json = in.optString(getFieldName(), null);
				if (json == null) {
					return null;
				}

				return new DTFaces(Faces.fromJson(json));
			}


			@Override
			public void write(DTFaces inst, JSONObject out) {
				out.put(getFieldName(), inst.getValue().toJson());
			}

			@Override
			public String getFieldName() {
				return "faces";
			}
		});
	}


	public DTFaces(Face... faces) {
		super(new Faces(faces));
	}


	public DTFaces(Faces faces) {
		super(faces);
	}

	public static class Faces {

		/**
		 * Defaults to an empty array, so a null varargs argument leaves an empty list; unifiedRect
		 * then returns null.
		 */
		Face[] faces = new Face[0];


		public Faces(Face... faces) {
			if (faces != null) {
				this.faces = faces;
			}
		}


		public String toJson() {
			return GsonInstance.get().toJson(this);

		}


		public static Faces fromJson(String data) {
			return GsonInstance.get().fromJson(data, Faces.class);
		}


		@Override
		public boolean equals(Object o) {
			// Anything that is not a Faces falls back to Object identity. Two Faces are equal when
			// their arrays hold equal Face elements in the same order.
			if (!(o instanceof Faces)) {
				return super.equals(o);
			}
			Faces faces1 = (Faces) o;
			return Arrays.equals(this.faces, faces1.faces);
		}


		/**
		 * Returns the union of all face boxes, or null when there are none. The first box is
		 * copied, so union never changes a Face's own rectangle. For example, (0.1,0.1,0.3,0.3)
		 * and (0.5,0.2,0.7,0.4) give (0.1,0.1,0.7,0.4).
		 */
		public RectF unifiedRect() {
			RectF rect = null;
			for (Face face : faces) {
				if (rect == null) {
					rect = new RectF(face.boundingBox);
				} else {
					rect.union(face.boundingBox);
				}
			}
			return rect;
		}

	}

	public static class Face {

		/**
		 * Relative, between 0 and 1
		 */
		public RectF boundingBox;


		public Face(RectF boundingBox) {
			// A new RectF is built from the argument, so later changes to the caller's rectangle
			// do not reach this face.
			this.boundingBox = new RectF(boundingBox);
		}


		public Face(float left, float top, float right, float bottom) {
			this.boundingBox = new RectF(left, top, right, bottom);
		}


		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Face)) {
				return super.equals(o);
			}
			Face face = (Face) o;
			return boundingBox.equals(face.boundingBox);
		}
	}


	@Override
	public DTFaces setValue(Faces inst) {
		// Setting returns a new wrapper and leaves this one unchanged.
		return new DTFaces(inst);
	}

	/**
	 * Adds or replaces the faces on the cached DTO of fileId. A missing entry gets a fresh DTO
	 * with id, zero last-mod and empty revision. An existing entry is copied into a builder,
	 * unless it already holds equal faces, in which case nothing is written.
	 */
	public static void putIntoCache(Id fileId, Faces faces) {

		Result<DTO, DSErr> entry = DataSourceCache.getDTO(VFS.getCache(), fileId);


		DTOBuilder builder;
		if (entry.hasErr()) {
			//not in cache at all
			builder = DTOBuilder.define(fileId.getDataSourceId())
					.put(DTId.class, new DTId(fileId))
					.put(DTLastMod.class, new DTLastMod(0L))//just invalidate it
					.put(DTRevision.class, new DTRevision(""));
		} else {
			//in cache, found something. Is it up to date?

			Result<DTFaces, DSErr> abstraction = entry.get().getAbstraction(DTFaces.class);
			if (abstraction.isOk()) {
				if (abstraction.get().getValue().equals(faces)) {
					//equal, so no need to update the cache entry
					return;
				} else {
					//not equal, we need to update the cache entry. Give me the full version and update it.
					builder = DTOBuilder.define(entry.get());
				}
			} else {
				//no faces stored yet, add them to the existing entry
				builder = DTOBuilder.define(entry.get());
			}
		}


		// Only the faces abstraction is replaced, and the rebuilt DTO is written back to the
		// cache.
		DTO dto = builder.put(DTFaces.class, new DTFaces(faces)).create();
		DataSourceCache.putDTO(VFS.getCache(), dto);

	}


	/**
	 * Returns null both when the file has no cache entry and when its entry has no faces.
	 */
	public static Faces getFromCache(Id fileId) {
		Result<DTO, DSErr> entry = DataSourceCache.getDTO(VFS.getCache(), fileId);
		if (entry.hasErr()) {
			return null;
		}

		Result<DTFaces, DSErr> sizeResult = entry.get().getAbstraction(DTFaces.class);

		if (sizeResult.hasErr()) {
			return null;
		}

		return sizeResult.get().getValue();
	}

	/**
	 * Returns a center crop matrix for the given crop size, shifted so that the detected faces stay inside the crop.
	 */
	public static IMatrix faceRectPreservingCropMatrix(IGraphics graphics, DSHandle handle, DTO dto, float[] crop) {
		// Prefers the rotated size stored on the DTO and only measures through the handle when
		// that is missing.
		Dimension size = UtilBitmap.getRotatedDimension(dto);
		if (size == null) {
			size = UtilBitmap.getRotatedDimension(graphics, handle, dto.get(DTId.class).get(), VFS.getCache(), false).get();
		}
		// crop holds the target width and height, truncated to ints for the center-crop scale.
		Scale scaleCrop =  Scale.scaleToCropInCenter((int)crop[0], (int)crop[1]);

		Scale.MatrixAndRect matrixAndRect = scaleCrop.applicationMatrix(graphics,size,
				EnumSet.of(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL),
				new Dimension((int)crop[0], (int)crop[1]),
				EnumSet.of(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL));
		IMatrix cropMatrix = matrixAndRect.matrix;

		// Without face data, or with an empty face list further down, the plain center crop is
		// returned.
		if (!dto.get(DTFaces.class).isOk()){ //if no data is available: fallback
			return cropMatrix;
		}
		Faces faces = dto.get(DTFaces.class).get();

		RectF unboundedFaceRect = faces.unifiedRect();//union of all face rects
		if (unboundedFaceRect == null) {
			//no faces recognized in image
			return cropMatrix;
		}

		IMatrix invertedCropMatrix = cropMatrix;
		IMatrix inverted = graphics.createMatrix();
		// The inverse maps crop-space points back into source pixel coordinates.
		invertedCropMatrix.invert(inverted);

		float[] corners = new float[8];//corners of the crop area, as x/y pairs
		corners[0] = 0;
		corners[1] = 0;
		corners[2] = 0;
		corners[3] = crop[1];
		corners[4] = crop[0];
		corners[5] = crop[1];
		corners[6] = crop[0];
		corners[7] = 0;

		// After mapping, taking the min and max of the corners gives an axis-aligned box whatever
		// the corner order.
		inverted.mapPoints(corners);
		//now, find the bounding box of the visible source area

		RectF boundedRect = new RectF(Float.MAX_VALUE,Float.MAX_VALUE,-Float.MAX_VALUE,-Float.MAX_VALUE);
		for (int i = 0; i < corners.length; i+=2) {
			boundedRect.left = Math.min(corners[i],boundedRect.left);
			boundedRect.right = Math.max(corners[i],boundedRect.right);
			boundedRect.top = Math.min(corners[i+1],boundedRect.top);
			boundedRect.bottom = Math.max(corners[i+1],boundedRect.bottom);
		}

		// Dividing by the source size puts the visible area in the same 0..1 space as the face
		// boxes. For example, x 250 in a 1000-wide image becomes 0.25.
		boundedRect.left = boundedRect.left/(float)size.getWidth();
		boundedRect.right = boundedRect.right/(float)size.getWidth();
		boundedRect.top = boundedRect.top/(float)size.getHeight();
		boundedRect.bottom = boundedRect.bottom/(float)size.getHeight();

		//build the delta
		float offsetRight = 0;
		float offsetDown = 0;


		// Each side that sticks out adds its overshoot: left and top add negative amounts, right
		// and bottom positive ones. With visible x 0.2..0.8 and faces 0.1..0.5, offsetRight is
		// -0.1. With faces 0.1..0.9, the two sides cancel to 0.
		if (unboundedFaceRect.left < boundedRect.left){
			offsetRight += unboundedFaceRect.left-boundedRect.left;
		}
		if (unboundedFaceRect.top < boundedRect.top){
			offsetDown += unboundedFaceRect.top-boundedRect.top;
		}
		if (unboundedFaceRect.right > boundedRect.right){
			offsetRight += unboundedFaceRect.right-boundedRect.right;
		}
		if (unboundedFaceRect.bottom > boundedRect.bottom){
			offsetDown += unboundedFaceRect.bottom-boundedRect.bottom;
		}






		// Relative offsets are scaled back to source pixels and negated before pre-translating.
		// For example, offsetRight -0.1 on a 1000-wide image passes +100 in x.
		cropMatrix.preTranslate(-offsetRight*size.getWidth(),-offsetDown*size.getHeight());

		return cropMatrix;

	}

	/**
	 * Has no body, but a call forces class initialization, which runs the serializer registration
	 * above.
	 */
	public static void init(){

	}
}
