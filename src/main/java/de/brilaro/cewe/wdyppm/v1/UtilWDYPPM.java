package de.brilaro.cewe.wdyppm.v1;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.Gravity;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.RectPointsF;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.SubBitmapIntrinsics;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.ds.DTFaces;
import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.filter.SubBitmapIntrinsicSettings;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.wdyppm.v1.border.BorderColorStroke;
import de.brilaro.cewe.wdyppm.v1.border.BorderSettings;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.lang.RefInt;
import de.brilaro.core.math.Matrix3f;
import de.brilaro.core.math.UtilMath;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;
import std.datasource.implementations.DataSourceCache;

/**
 * Static helpers that place, scale and orient areas and their image matrices; no instances are
 * created.
 */
public class UtilWDYPPM
{
	private UtilWDYPPM()
	{
	}

	/**
	 * Sets flags to target and restricts area to artwork area.
	 * 
	 * @param area
	 */
	public static void setArtwork(Area area)
	{
		area.getMarkerHelper().setFixedRemovalContent(true);
		area.getMarkerHelper().setFixedRotation(true);
		area.getMarkerHelper().setFixedTopLeft(true);
		area.getMarkerHelper().setFixedWidthHeight(true);
		area.getMarkerHelper().setFixedZ(true);
		area.getMarkerHelper().setFixedRemovalArea(true);
	}

	public static void calculateBoundingBox(Area area, RectF outBox)
	{
		final RectPointsF out = new RectPointsF();
		calculateProjection(area, out);
		out.getBoundingBox(outBox);
		outBox.sort();
	}

	/**
	 * Shorthand for the plain rotated outline, with neither border stroke nor decoration added.
	 */
	public static void calculateProjection(final Area area, final RectPointsF out)
	{
		calculateProjection(area, out, false, false);
	}

	/**
	 * Computes the four corners of the area rect after growing each side by the larger of the
	 * border stroke offset and the decoration margin, then rotating them about the grown rect's
	 * center. For example, with a stroke offset of 20 and a left decoration margin of 5, the left
	 * side moves out by 20, not 25.
	 */
	public static void calculateProjection(final Area area, final RectPointsF out, boolean withBorder, boolean withDecoration)
	{
		RectF x = new RectF();
		area.get(x);
		float strokeOffset = 0;
		float left = 0, top = 0, right = 0, bottom = 0;

		// With a border, any border settings type other than the color stroke throws instead of
		// being ignored.
		if (withBorder && area.hasAbstraction(AreaBorder.class))
		{
			// determine strokework offset
			BorderSettings borderSettings = area.getAbstraction(AreaBorder.class).getBorderSettings();
			if (borderSettings != null)
			{
				if (borderSettings instanceof BorderColorStroke.BorderSettingsColorStroke)
				{
					final BorderColorStroke.BorderSettingsColorStroke borderSettingsColorStroke = (BorderColorStroke.BorderSettingsColorStroke) borderSettings;
					float offset;
					// A CENTER stroke reaches out by half its width and an OUTSIDE stroke by its
					// full width; any other position adds nothing.
					switch (borderSettingsColorStroke.position().get())
					{
						case CENTER:
							offset = ((float) (borderSettingsColorStroke.width().get())) / 2;
							break;
						case OUTSIDE:
							offset = (float) (borderSettingsColorStroke.width().get());
							break;
						default:
							offset = 0;
					}

					// the stroke width is scaled by a fixed factor; it does not depend on the current aspect ratio
					strokeOffset = 10 * offset;
				}
				else
				{
					throw new NotYetImplementedException("Unknown border type");
				}
			}
		}

		// Margins are distances from the area rect to the decoration rect; they are non-negative
		// only when the decoration encloses the area.
		if (withDecoration)
		{
			Rect decorationSpace = enlargeAreaForDecoration(area, null);

			left = x.left - decorationSpace.getLeft();
			right = decorationSpace.getRight() - x.right;
			top = x.top - decorationSpace.getTop();
			bottom = decorationSpace.getBottom() - x.bottom;
		}

		// Left Border
		if (strokeOffset > left)
		{
			x.left -= strokeOffset;
		}
		else
		{
			x.left -= left;
		}

		// Top Border
		if (strokeOffset > top)
		{
			x.top -= strokeOffset;
		}
		else
		{
			x.top -= top;
		}

		// Right Border
		if (strokeOffset > right)
		{
			x.right += strokeOffset;
		}
		else
		{
			x.right += right;
		}

		// Bottom Border
		if (strokeOffset > bottom)
		{
			x.bottom += strokeOffset;
		}
		else
		{
			x.bottom += bottom;
		}

		// Rotation happens after enlarging, so the pivot is the center of the grown rect, not that
		// of the bare area.
		final float ang = area.getRotation();

		final float tx = x.left;
		final float ty = x.top;
		final float tw = x.width() / 2;
		final float th = x.height() / 2;
		out.set(x);
		IMatrix orientationM = SkiaGraphics.getInstance().createMatrix();
		orientationM.reset();
		orientationM.preRotate(ang, tx + tw, ty + th);
		// rotate all coordinates around the center of the enlarged rect
		orientationM.mapPoints(out.coordinates);
	}

	/**
	 * Returns the given rect, or a new Rect of the area if the given is null, enlarged by the origin relative rect of
	 * the area's decoration. Without a decoration the rect is returned unchanged.
	 * 
	 * @param area
	 * @param in
	 * @return
	 */
	public static Rect enlargeAreaForDecoration(final Area area, Rect in)
	{
		// A null input builds the rect from the area's own left, top, width and height.
		if (in == null)
		{
			in = new Rect(area.getLeft(), area.getTop(), area.getLeft() + area.getWidth(), area.getTop() + area.getHeight());
		}

		// in case of image:
		// Let (L,T,R,B) be the margin and be M = R-L and N = B-T.
		// Let (x,y,w,h) be the rect of the image view and let i be an index over all pixel coordinates, then:
		// (x,y) = i+(L,T)
		// (w,h) = (M,N)
		// therefore pixel density [dpi] = i/(M,N), which means, that indepedent of how big an image is transformed
		// to currently available screen area, a pixel step still represents a pixel step in the source image.
		// The source image must fulfill its (x,y,w,h) and this rect can be the smallest area as allowed for cropping.
		// The (x,y,w,h) rect however, is also composited to the artwork area and this has to have *at least* the same
		// (x,y,w,h) as the images decorated rect.
		if (!(area.hasAbstraction(AreaDecoration.class)))
		{
			return in;
		}

		// Without decoration the input is returned as is, which may be the caller's own object;
		// with decoration a new Rect is returned.
		Rect decoRect = area.getAbstraction(AreaDecoration.class).getOriginRelativeRect();
		if (decoRect == null)
		{
			return in;
		}

		// inverse factors
		float invWidth = 1f / decoRect.getWidth();
		float invHeight = 1f / decoRect.getHeight();

		// this is MLx+P
		float Pleft = in.getLeft() - in.getWidth() * invWidth * decoRect.getLeft();

		// this is NLy+Q
		float Qtop = in.getTop() - in.getHeight() * invHeight * decoRect.getTop();

		// Mx+P
		float right = in.getWidth() * invWidth + Pleft;
		// Ny+Q
		float bottom = in.getHeight() * invHeight + Qtop;

		return new Rect(Pleft, Qtop, right, bottom);
	}

	/**
	 * Builds a uniform "cover" scale: the larger of the two ratios fills the destination in both
	 * directions, and the overflow is centered by negative translation. For example, a 100x50
	 * source into 48x48 becomes 50x50, ratio 1, so the image is shifted by (100-50)/2 = 25 to the
	 * left.
	 */
	public static float[] scaleMatrix_cropCenter(int widthSrc, int heightSrc, float widthDst, float heightDst)
	{
		widthDst = widthDst + 2; // Add 2 so a bit "out of frame" details aren't visible
		heightDst = heightDst + 2;

		final double r_width = widthDst / (double) widthSrc;
		final double r_height = heightDst / (double) heightSrc;
		final double ratio = r_width > r_height ? r_width : r_height;
		float[] m = Matrix3f.matrixCreateIdentity();
		m[0] = m[4] = (float) ratio;

		double xs = widthSrc * ratio;
		double xd = widthDst;
		m[2] -= (float) (xs - xd) / 2;

		double ys = heightSrc * ratio;
		double yd = heightDst;
		m[5] -= (float) (ys - yd) / 2;
		return m;
	}

	/**
	 * Same as the six-argument form with the flag false.
	 */
	public static float[] scaleMatrix_cropCenter(int widthSrc, int heightSrc, float widthDst, float heightDst, int rotation)
	{
		return scaleMatrix_cropCenter(widthSrc, heightSrc, widthDst, heightDst, rotation, false);
	}

	/**
	 * This matrix adds 2 px in both directions to crop edges.
	 * 
	 * @param widthSrc
	 * @param heightSrc
	 * @param widthDst
	 * @param heightDst
	 * @param rotation
	 * @return
	 */
	public static float[] scaleMatrix_cropCenter(int widthSrc, int heightSrc, float widthDst, float heightDst, int rotation, boolean isoTopLeftRef)
	{
		widthDst = widthDst + 2; // Add 2 so a bit "out of frame" details arent visible
		heightDst = heightDst + 2;

		float wSrc = 0;
		float hSrc = 0;
		if (rotation % 180 != 0)
		{
			// swapped on rotation
			wSrc = heightSrc;
			hSrc = widthSrc;
		}
		else
		{
			wSrc = widthSrc;
			hSrc = heightSrc;
		}

		final float rW = widthDst / wSrc;
		final float rH = heightDst / hSrc;
		final float ratio = Math.max(rW, rH);
		final float[] outMatrix = new float[9];

		IMatrix m = SkiaGraphics.getInstance().createMatrix();
		m.setScale(ratio, ratio);
		m.postTranslate(-(widthSrc * ratio - widthDst) / 2f, -(heightSrc * ratio - heightDst) / 2f);
		m.postRotate(rotation, widthDst / 2, heightDst / 2);
		m.getValues(outMatrix);

		return outMatrix;
	}

	/**
	 * Scales each axis on its own, so the aspect ratio is not kept; the result always matches the
	 * destination exactly and the translation works out to zero.
	 */
	public static float[] scaleMatrix_stretch(int widthSrc, int heightSrc, float widthDst, float heightDst, boolean extraSpace)
	{
		int delta = extraSpace ? 2 : 0;
		widthDst = widthDst + delta; // Add 2 so a bit "out of frame" details aren't visible
		heightDst = heightDst + delta;

		final double aW = widthDst / (double) widthSrc;
		final double aH = heightDst / (double) heightSrc;
		float[] m = Matrix3f.matrixCreateIdentity();
		m[0] = (float) aW;
		m[4] = (float) aH;

		double xs = widthSrc * aW;
		double xd = widthDst;
		m[2] -= (float) (xs - xd) / 2;

		double ys = heightSrc * aH;
		double yd = heightDst;
		m[5] -= (float) (ys - yd) / 2;
		return m;
	}

	public static float[] identityMatrix()
	{
		float[] m = new float[9];
		m[0] = m[4] = m[8] = 1;
		return m;
	}

	/**
	 * This stretches the image to the area.
	 * 
	 * @param imageSize
	 * @param area
	 * @param extraSpace
	 * @throws IOException
	 */
	public static void scale_stretch(Dimension imageSize, AreaImage area, boolean extraSpace) throws IOException
	{
		if (area == null || area.getImage() == null)
		{
			throw new IllegalArgumentException();
		}

		float width = area.getArea().getWidth();
		float height = area.getArea().getHeight();

		final float[] m = scaleMatrix_stretch(imageSize.getWidth(), imageSize.getHeight(), width, height, extraSpace);
		area.setImageMatrix(m);
		updateEffectMatrices(area, m);
	}

	public static void setIdentityMatrix(AreaImage area)
	{
		float[] m = identityMatrix();
		area.setImageMatrix(m);
		updateEffectMatrices(area, m);
	}

	/**
	 * This crops image to area and avoiding black edges produced by rotation.
	 * 
	 * @param imageSize
	 * @param area
	 * @throws IOException
	 */
	public static void scale_cropCenter(Dimension imageSize, AreaImage area) throws IOException
	{
		if (area == null || area.getImage() == null)
		{
			throw new IllegalArgumentException();
		}

		float width = area.getArea().getWidth();
		float height = area.getArea().getHeight();

		final float[] m = scaleMatrix_cropCenter(imageSize.getWidth(), imageSize.getHeight(), width, height);
		area.setImageMatrix(m);
		updateEffectMatrices(area, m);
	}

	/**
	 * Scales with a rotation.
	 * 
	 * @param imageSize
	 * @param area
	 * @param rotation
	 * @throws IOException
	 */
	public static void scale_cropCenter(Dimension imageSize, AreaImage area, int rotation) throws IOException
	{
		if (area == null || area.getImage() == null)
		{
			throw new IllegalArgumentException();
		}

		float width = area.getArea().getWidth();
		float height = area.getArea().getHeight();

		final float[] m = scaleMatrix_cropCenter(imageSize.getWidth(), imageSize.getHeight(), width, height, rotation);
		area.setImageMatrix(m);
		updateEffectMatrices(area, m);
	}

	/**
	 * Crops or simply fits the given area.
	 * 
	 * @param area
	 * @param provider
	 * @return false if something went wrong during scale.
	 */
	public static boolean resetMatrixSafely(AreaImage area, ImgDimProvider provider)
	{
		try
		{
			// An empty area gets the identity matrix only when it is not in an entangled set, so
			// matrices shared within that set are left alone.
			if (area.isEmpty())
			{
				if (area.getArea().getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).getSize() == 0)
				{
					setIdentityMatrix(area);
				}
				return true;
			}

			Dimension dim = provider.getRotImageSize(area.getImage());

			switch (area.getScaleType())
			{
				case CROP:
					scale_cropCenter(dim, area);
					break;
				case FIT:
					scale_fitArea(dim, area);
					break;
				default:
					throw new NotYetImplementedException("scale type is unknown");
			}

			return true;
		}
		catch (Throwable e)
		{
			LoggerFactory.getLogger(UtilWDYPPM.class).error("can't scale_cropCenter", e);
			setIdentityMatrix(area);
			area.getArea().getMarkerHelper().getAreaFlags().put(Markers.AreaFlag.IMAGE_MATRIX_WRONG);
			return false;
		}
	}

	/**
	 * Unlike crop, this shrinks and re-centers the area itself to the fitted image bounds, and
	 * effect matrices are not updated.
	 */
	static void scale_fitArea(Dimension dim, AreaImage area)
	{
		IMatrix m = SkiaGraphics.getInstance().createMatrix();
		final EnumSet<Gravity> gravities = EnumSet.of(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL);
		final RectF unused = new RectF();
		Area target = area.getArea();
		final Scale scale = Scale.scaleToFitInside((int) Math.ceil(target.getWidth()), (int) Math.ceil(target.getHeight()));
		scale.applicationMatrix(m, unused, dim, gravities, new Dimension((int) Math.ceil(target.getWidth()), (int) Math.ceil(target.getHeight())),
				EnumSet.of(Gravity.TOP, Gravity.LEFT));

		float shrinkw = target.getWidth() - unused.width();
		float shrinkh = target.getHeight() - unused.height();

		target.setLeft(target.getLeft() + shrinkw / 2);
		target.setTop(target.getTop() + shrinkh / 2);
		target.setWidth(target.getWidth() - shrinkw);
		target.setHeight(target.getHeight() - shrinkh);

		float[] values = new float[9];
		m.getValues(values);
		area.setImageMatrix(values);
	}

	public static void updateEffectMatrices(AreaImage area)
	{
		updateEffectMatrices(area, null);
	}

	/**
	 * Updates the subbitmapintrinsic settings to reflect the transformations from image to view space.
	 * 
	 * @param area
	 * @param m
	 */
	public static void updateEffectMatrices(AreaImage area, final float[] m)
	{

		List<FilterSettings> effects = area.getImageEffects();
		if (effects != null)
		{
			for (FilterSettings f : effects)
			{
				if (f instanceof SubBitmapIntrinsicSettings)
				{
					SubBitmapIntrinsicSettings s = (SubBitmapIntrinsicSettings) f;
					float[] m2;
					if (m == null)
					{
						m2 = new float[9];
						area.getImageMatrix(m2);
					}
					else
					{
						m2 = m;
					}
					s.subBitmap().set(new SubBitmapIntrinsics(m2, area.getArea().getWidth(), area.getArea().getHeight()));
				}
			}
		}
	}

	public static AreaSVGArtwork getMaskAndOverlayArea(final ProjectDocument doc, GroupId group)
	{
		// Holding the document lock keeps two callers from both missing the mask area and each
		// adding one.
		synchronized (doc)
		{
			Area area;
			try
			{
				area = doc.getArea(group.name() + "Mask");
			}
			catch (ProjectDocument.ValidationException e)
			{
				area = doc.addArea(group, SubGroupId.NOUSER_8, group.name() + "Mask", AreaType.SVGArtwork);
				area.set(doc.getPlaneBounds(group, PlaneType.SinglePageCut));
			}

			return area.getAbstraction(AreaSVGArtwork.class);
		}
	}

	/**
	 * Determines the current orientation of the given group.
	 * 
	 * @param doc
	 * @param groupId
	 * @return
	 */
	public static Orientation getOrientation(ProjectDocument doc, GroupId groupId)
	{
		// Returns the orientation most user areas share once each image's own matrix rotation is
		// subtracted. On a tie, the earlier one in the order DEFAULT, -90, +90, 180 wins, so an
		// empty group gives DEFAULT.
		List<Area> areas = doc.getGroup(groupId).getSubGroup(SubGroupId.USER()).getSortedAreas();
		HashMap<Orientation, RefInt> orientation2count = new HashMap<>();
		orientation2count.put(Orientation.DEFAULT, new RefInt());
		orientation2count.put(Orientation.ROT_MINUS_90, new RefInt());
		orientation2count.put(Orientation.ROT_PLUS_90, new RefInt());
		orientation2count.put(Orientation.ROT_180, new RefInt());

		IMatrix m = SkiaGraphics.getInstance().createMatrix();
		float[] mArray = new float[9];
		float[] mA = new float[2];
		float mZ[] = new float[2];
		for (Area area : areas)
		{
			int appliedCorrectionRotation = 0;
			if (area.getType() == AreaType.Image)
			{
				AreaImage ia = area.getAbstraction(AreaImage.class);
				if (!ia.isEmpty())
				{
					ia.getImageMatrix(mArray);

					// determine image matrix inform of angle correction
					m.setValues(mArray);
					mA[0] = 0;
					mA[1] = 0;
					m.mapPoints(mA);
					mZ[0] = 0;
					mZ[1] = 1;
					m.mapPoints(mZ);
					mZ[0] -= mA[0];
					mZ[1] -= mA[1];
					appliedCorrectionRotation = (int) UtilMath.getAngle(0, 1, mZ[0], mZ[1]);
				}
			}
			Orientation o = Orientation.getOrientation(area.getRotation() - appliedCorrectionRotation);
			orientation2count.get(o).incrementAfter();
		}

		Orientation max = Orientation.DEFAULT;
		int maxVal = orientation2count.get(max).get();
		if (orientation2count.get(Orientation.ROT_MINUS_90).get() > maxVal)
		{
			max = Orientation.ROT_MINUS_90;
			maxVal = orientation2count.get(max).get();
		}

		if (orientation2count.get(Orientation.ROT_PLUS_90).get() > maxVal)
		{
			max = Orientation.ROT_PLUS_90;
			maxVal = orientation2count.get(max).get();
		}

		if (orientation2count.get(Orientation.ROT_180).get() > maxVal)
		{
			max = Orientation.ROT_180;
			maxVal = orientation2count.get(max).get();
		}

		return max;
	}

	public enum Orientation
	{
		/**
		 * 0°
		 */
		DEFAULT,

		/**
		 * 90°
		 */
		ROT_PLUS_90,

		/**
		 * -90°
		 */
		ROT_MINUS_90,

		/**
		 * 180°
		 */
		ROT_180;

		public static boolean isWidthHeightSwapped(Orientation o)
		{
			return o == ROT_MINUS_90 || o == ROT_PLUS_90;
		}

		public static boolean hasRotation(Orientation o)
		{
			return o != DEFAULT;
		}

		public static int getRotation(Orientation o)
		{
			switch (o)
			{
				case ROT_PLUS_90:
					return 90;
				case ROT_MINUS_90:
					return -90;
				case ROT_180:
					return 180;
				default:
					return 0;
			}
		}

		public int getRotationDegree()
		{
			return getRotation(this);
		}

		/**
		 * Snaps any angle to the nearest quarter turn after normalizing to 0..359. Boundaries fall
		 * toward the lower angle: 45 gives DEFAULT, 135 gives +90 and -45 gives DEFAULT.
		 */
		public static Orientation getOrientation(int degree)
		{
			degree = degree % 360;
			if (degree < 0)
			{
				degree += 360;
			}
			if (degree > 45 && degree <= 135)
			{
				return ROT_PLUS_90;
			}
			else if (degree > 135 && degree <= 225)
			{
				return ROT_180;
			}
			else if (degree > 225 && degree <= 315)
			{
				return ROT_MINUS_90;
			}

			return DEFAULT;
		}
	}

	public static boolean rotateArea(Area area, Orientation o)
	{
		int r = Orientation.getRotation(o);

		// For ±90, the width and height swap. The shift by half of (new height minus new width) on
		// x, and its negative on y, keeps the center fixed. For example, swapping 100x40 to 40x100
		// moves left by +30 and top by -30.
		if (r % 180 != 0)
		{
			float w = area.getWidth();
			area.setWidth(area.getHeight());
			area.setHeight(w);

			// keep the center in place after swapping width and height
			float left, top;
			float diff = area.getHeight() - area.getWidth();
			left = diff / 2;
			top = -left;

			area.setLeft(area.getLeft() + left);
			area.setTop(area.getTop() + top);
		}

		area.setRotation(area.getRotation() + r);

		return true;
	}

	public static void applyImagesToGroup(Group group, final DataSourcePool pool, Id... imageIds)
	{
		applyImagesToGroup(group, pool, 0, imageIds);
	}

	/**
	 * Returns the next index to use (avoiding applying the same image twice)
	 * 
	 * @param group
	 * @param imageIds
	 */
	public static int applyImagesToGroup(Group group, final DataSourcePool pool, int imageIdsStartIndex, Id... imageIds)
	{
		int rnd = imageIdsStartIndex;
		if (imageIds != null)
		{
			for (SubGroupId sgid : group.getSubGroupIds())
			{
				for (Area area : group.getSubGroup(sgid))
				{
					if (!(area.hasAbstraction(AreaImage.class)))
					{
						continue;
					}

					AreaImage ai = area.getAbstraction(AreaImage.class);
					if (!ai.isEmpty())
					{
						continue;
					}

					if (rnd >= imageIds.length)
					{
						return ++rnd;
					}

					Id image = imageIds[rnd++];
					ai.setImage(image);
					// A null id clears the area with no matrix change. Face-preserving crop is
					// used when the data object loads; otherwise it falls back to the image's
					// rotated size.
					if (image != null)
					{
						Result<DTO, DSErr> dto = DataSourceCache.getDTO(VFS.getCache(), image);
						if (dto.isOk())
						{
							IMatrix m = DTFaces.faceRectPreservingCropMatrix(SkiaGraphics.getInstance(), VFS.getCache(), dto.get(), new float[] { area.getWidth(), area.getHeight() });
							float[] mArray2 = new float[9];
							m.getValues(mArray2);
							ai.setImageMatrix(mArray2);
							UtilWDYPPM.updateEffectMatrices(ai, mArray2);
						}
						else
						{
							UtilWDYPPM.resetMatrixSafely(area.getAbstraction(AreaImage.class), new ImgDimProvider()
							{

								@Override
								public Dimension getRotImageSize(Id id)
								{
									return UtilBitmap.getRotatedDimension(SkiaGraphics.getInstance(), pool, id, VFS.getCache(), false).get();
								}
							});
						}
					}
				}
			}
		}

		return rnd;
	}

	/**
	 * A running index is shared across groups, so no id is placed twice in one document.
	 */
	public static void applyImages(ProjectDocument doc, DataSourcePool pool, Id... imageIds)
	{
		if (imageIds != null)
		{
			int index = 0;
			for (Group g : doc.getGroups())
			{
				index = applyImagesToGroup(g, pool, index, imageIds);
			}
		}
	}
}
