package de.brilaro.cewe.ppm;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scalar;
import com.brilaro.wdg.TextStyle;
import de.brilaro.cewe.resources.layout.Layout;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaDecoration;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaDrawing;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.ImgDimProvider;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.Rect;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.html.Unit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import std.Optional;
import std.datasource.abstractions.dao.Id;

/**
 * Applies layout templates to the areas of a project document and keeps areas and their
 * decorations in the page's planes.
 */
public final class UtilEditor {

	private UtilEditor() {
	}

	/**
	 * Decides which areas of a group belong to the plane that a template is applied to.
	 */
	public interface TemplateProvider {
		boolean isAreaInPlane(Area area, RectF plane);
	}

	/**
	 * Sets the content matrix of an area after its rect has changed.
	 */
	public interface MatrixOperations {
		void resetMatrix(Area area);
	}

	/**
	 * Visits each area that a template has placed.
	 */
	public interface TemplateApplyVisitor {
		void visitArea(Area area);
	}

	/**
	 * Gives the size of a clipart, to fit clipart areas to its aspect ratio.
	 */
	public interface IClipartDimensionResolver {
		Dimension resolveClipartDimension(Id clipartSpec) throws IOException;
	}

	public static String[] setTemplate(ProjectDocument doc, GroupId groupId, ImgDimProvider dims, Template template, TextStyle font, TemplateProvider provider,
									   RectF cut, RectF safe, RectF bleed, UtilWDYPPM.Orientation orientation, MatrixOperations ops) {
		return setTemplate(doc, groupId, dims, template, font, provider, cut, safe, bleed, orientation, false, ops, null);
	}

	public static String[] setTemplate(ProjectDocument doc, GroupId groupId, ImgDimProvider dims, Template template, TextStyle font, TemplateProvider provider,
									   RectF cut, RectF safe, RectF bleed, UtilWDYPPM.Orientation orientation, boolean keepContent, MatrixOperations ops) {
		return setTemplate(doc, groupId, dims, template, font, provider, cut, safe, bleed, orientation, keepContent, ops, null);
	}

	/**
	 * @param imageByLayoutArea image ids by the hash code of the template's image areas; an image
	 *                          area found here gets that image instead of the kept ones
	 */
	public static String[] setTemplate(ProjectDocument doc, GroupId groupId, ImgDimProvider dims, Template template, TextStyle font, TemplateProvider provider,
									   RectF cut, RectF safe, RectF bleed, UtilWDYPPM.Orientation orientation, boolean keepContent, MatrixOperations ops,
									   Map<Integer, Id> imageByLayoutArea) {
		IClipartDimensionResolver clipartDims = dims == null ? null : dims::getRotImageSize;
		return setTemplate(doc, groupId, clipartDims, template, font, provider, cut, safe, bleed, orientation, keepContent, ops::resetMatrix, imageByLayoutArea);
	}

	public static String[] setTemplate(ProjectDocument doc, GroupId groupId, IClipartDimensionResolver clipartDims, Template template, TextStyle font,
									   TemplateProvider provider, RectF cut, RectF safe, RectF bleed, UtilWDYPPM.Orientation orientation, boolean keepContent,
									   TemplateApplyVisitor visitor) {
		return setTemplate(doc, groupId, clipartDims, template, font, provider, cut, safe, bleed, orientation, keepContent, visitor, null);
	}

	private static String[] setTemplate(ProjectDocument doc, GroupId groupId, IClipartDimensionResolver clipartDims, Template template, TextStyle font,
										TemplateProvider provider, RectF cut, RectF safe, RectF bleed, UtilWDYPPM.Orientation orientation, boolean keepContent,
										TemplateApplyVisitor visitor, Map<Integer, Id> imageByLayoutArea) {
		String[] ids = applyTemplate(doc, groupId, clipartDims, template, font, provider, cut, orientation, keepContent, imageByLayoutArea);
		List<Area> placed = new ArrayList<>(ids.length);
		for (String id : ids) {
			placed.add(doc.getArea(id));
		}
		fixBleedingAreas(placed, safe, bleed, cut, null, visitor::visitArea);
		return ids;
	}

	/**
	 * Removes the user areas of the group that lie in the plane and puts one area for each area of
	 * the template, scaled from the template's size to the cut rect, in the template's z order.
	 * With keepContent the images and texts of the removed areas move into the new areas in their
	 * order (images that imageByLayoutArea places go where it says); content left over stays in
	 * its areas.
	 *
	 * @return the ids of the new areas in the template's z order
	 */
	private static String[] applyTemplate(ProjectDocument doc, GroupId groupId, IClipartDimensionResolver clipartDims, Template template, TextStyle font,
										  TemplateProvider provider, RectF cut, UtilWDYPPM.Orientation orientation, boolean keepContent,
										  Map<Integer, Id> imageByLayoutArea) {
		Layout layout = template.getLayout();
		List<Area> images = new ArrayList<>();
		List<Area> texts = new ArrayList<>();
		for (Area area : doc.getGroup(groupId).getSubGroup(SubGroupId.USER()).getSortedAreas()) {
			if (area.hasAbstraction(AreaProductionBackground.class) || area.hasAbstraction(AreaDrawing.class)
					|| !provider.isAreaInPlane(area, cut)) {
				continue;
			}
			if (imageByLayoutArea != null && area.hasAbstraction(AreaImage.class)
					&& imageByLayoutArea.containsValue(area.getAbstraction(AreaImage.class).getImage())) {
				// the image gets its place from the map
				doc.removeArea(area.getId());
			} else if (keepContent && !area.isEmpty() && area.hasAbstraction(AreaImage.class)) {
				images.add(area);
			} else if (keepContent && !area.isEmpty() && area.hasAbstraction(AreaHtml.class)) {
				texts.add(area);
			} else {
				doc.removeArea(area.getId());
			}
		}

		boolean swapped = UtilWDYPPM.Orientation.isWidthHeightSwapped(orientation);
		float layoutWidth = swapped ? layout.getHeight() : layout.getWidth();
		float layoutHeight = swapped ? layout.getWidth() : layout.getHeight();
		float sx = cut.width() / layoutWidth;
		float sy = cut.height() / layoutHeight;

		List<de.brilaro.cewe.resources.layout.Area> templateAreas = layout.getAreasZSorted();
		String[] ids = new String[templateAreas.size()];
		for (int i = 0; i < ids.length; i++) {
			de.brilaro.cewe.resources.layout.Area ta = templateAreas.get(i);
			RectF r = rotate(layoutRect(ta), layout.getWidth(), layout.getHeight(), orientation);
			RectF rect = new RectF(cut.left + r.left * sx, cut.top + r.top * sy, cut.left + r.right * sx, cut.top + r.bottom * sy);
			int rotation = ta.getRotation() + degrees(orientation);
			Area area;
			if (contains(layout.getImageAreas(), ta)) {
				Id image = imageByLayoutArea != null ? imageByLayoutArea.get(ta.hashCode()) : null;
				if (image == null && !images.isEmpty()) {
					area = images.remove(0);
				} else {
					area = doc.addArea(groupId, SubGroupId.USER(), AreaType.Image);
					if (image != null) {
						area.getAbstraction(AreaImage.class).setImage(image);
					}
				}
			} else if (contains(layout.getClipartAreas(), ta)) {
				area = doc.addArea(groupId, SubGroupId.USER(), AreaType.SVG);
				Optional<Id> clipart = ta.getType() == null ? Optional.<Id>none() : Id.parse(ta.getType());
				if (clipart.isPresent()) {
					area.getAbstraction(AreaSVG.class).setSVG(clipart.get());
					fitToClipart(rect, clipartDims, clipart.get());
				}
			} else {
				if (!texts.isEmpty()) {
					area = texts.remove(0);
				} else {
					area = doc.addArea(groupId, SubGroupId.USER(), AreaType.Html);
					AreaHtml html = area.getAbstraction(AreaHtml.class);
					html.setCeweTag(ta.getType());
					if (ta.getDefaultText() != null) {
						html.setDefaultText(ta.getDefaultText());
					}
					if (font != null) {
						IHtmlTextEditorPPM editor = IHtmlTextEditorPPM.editHTML(html);
						editor.setFont(font.getTypeface());
						editor.setColor(font.getColor());
						editor.setTextSize((float) font.getSize().getAs(Scalar.UnitLength.Point).getValue(), Unit.POINT);
						editor.invalidate();
					}
				}
			}
			area.set(rect);
			area.setRotation(rotation);
			area.sendToFront();
			ids[i] = area.getId();
		}
		return ids;
	}

	private static boolean contains(List<de.brilaro.cewe.resources.layout.Area> list, de.brilaro.cewe.resources.layout.Area area) {
		if (list != null) {
			for (de.brilaro.cewe.resources.layout.Area a : list) {
				if (a == area) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The rect of a template area from its edges, or from its centre and size where edges are
	 * missing.
	 */
	private static RectF layoutRect(de.brilaro.cewe.resources.layout.Area ta) {
		float w = ta.getWidth() != null ? ta.getWidth() : ta.getRight() - ta.getLeft();
		float h = ta.getHeight() != null ? ta.getHeight() : ta.getBottom() - ta.getTop();
		float left = ta.getLeft() != null ? ta.getLeft() : ta.getRight() != null ? ta.getRight() - w : ta.getCenterX() - w / 2f;
		float top = ta.getTop() != null ? ta.getTop() : ta.getBottom() != null ? ta.getBottom() - h : ta.getCenterY() - h / 2f;
		return new RectF(left, top, left + w, top + h);
	}

	/**
	 * Turns a rect of a layout of the given size by the orientation about the layout, into the
	 * layout's turned frame.
	 */
	private static RectF rotate(RectF r, float width, float height, UtilWDYPPM.Orientation orientation) {
		switch (orientation) {
			case ROT_PLUS_90:
				return new RectF(height - r.bottom, r.left, height - r.top, r.right);
			case ROT_MINUS_90:
				return new RectF(r.top, width - r.right, r.bottom, width - r.left);
			case ROT_180:
				return new RectF(width - r.right, height - r.bottom, width - r.left, height - r.top);
			default:
				return r;
		}
	}

	private static int degrees(UtilWDYPPM.Orientation orientation) {
		switch (orientation) {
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

	/**
	 * Shrinks the rect about its centre to the aspect ratio of the clipart.
	 */
	private static void fitToClipart(RectF rect, IClipartDimensionResolver clipartDims, Id clipart) {
		if (clipartDims == null) {
			return;
		}
		Dimension d;
		try {
			d = clipartDims.resolveClipartDimension(clipart);
		} catch (IOException e) {
			return;
		}
		if (d == null || d.getWidth() <= 0 || d.getHeight() <= 0) {
			return;
		}
		float scale = Math.min(rect.width() / d.getWidth(), rect.height() / d.getHeight());
		float w = d.getWidth() * scale;
		float h = d.getHeight() * scale;
		float cx = rect.centerX();
		float cy = rect.centerY();
		rect.set(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f);
	}

	/**
	 * Areas that reach over the safe rect (or the cut rect, where given) on a side are extended on
	 * that side to the bleed rect, so that no white edge shows after cutting; each area's content
	 * matrix is set anew.
	 *
	 * @param cut      the edge an area must reach to bleed; null: the safe rect
	 * @param provider the areas to look at; null: all
	 */
	public static void fixBleedingAreas(List<Area> areas, RectF safe, RectF bleed, RectF cut, TemplateProvider provider, MatrixOperations ops) {
		RectF edge = cut != null ? cut : safe;
		for (Area area : areas) {
			if (provider != null && !provider.isAreaInPlane(area, bleed)) {
				continue;
			}
			if (area.getRotation() % 360 == 0 && edge != null && bleed != null) {
				RectF r = new RectF();
				area.get(r);
				if (r.left <= edge.left) {
					r.left = bleed.left;
				}
				if (r.top <= edge.top) {
					r.top = bleed.top;
				}
				if (r.right >= edge.right) {
					r.right = bleed.right;
				}
				if (r.bottom >= edge.bottom) {
					r.bottom = bleed.bottom;
				}
				area.set(r);
			}
			ops.resetMatrix(area);
		}
	}

	/**
	 * Areas of a page that a new layout left unused: empty ones are removed; those with content
	 * are put in a row of equal cells along the bottom of the inset, each fitted to its image's
	 * aspect ratio, so that no photo or text is lost.
	 */
	public static void relocateUnusedAreas(ProjectDocument doc, UtilWDYPPM.Orientation orientation, List<Area> areas, RectF inset, ImgDimProvider dims,
										   MatrixOperations ops, GroupId groupId) {
		List<Area> kept = new ArrayList<>();
		for (Area area : areas) {
			if (area.isEmpty()) {
				doc.removeArea(area.getId());
			} else {
				kept.add(area);
			}
		}
		if (kept.isEmpty()) {
			return;
		}
		float cell = Math.min(inset.width() / kept.size(), inset.height() / 3f);
		for (int i = 0; i < kept.size(); i++) {
			Area area = kept.get(i);
			RectF r = new RectF(inset.left + i * cell, inset.bottom - cell, inset.left + (i + 1) * cell, inset.bottom);
			if (dims != null && area.hasAbstraction(AreaImage.class)) {
				try {
					Dimension d = dims.getRotImageSize(area.getAbstraction(AreaImage.class).getImage());
					if (d != null) {
						Dimension turned = UtilWDYPPM.Orientation.isWidthHeightSwapped(orientation) ? new Dimension(d.getHeight(), d.getWidth()) : d;
						float scale = Math.min(cell / turned.getWidth(), cell / turned.getHeight());
						r.set(r.centerX() - turned.getWidth() * scale / 2f, r.bottom - turned.getHeight() * scale,
								r.centerX() + turned.getWidth() * scale / 2f, r.bottom);
					}
				} catch (IOException e) {
					// the square cell stays
				}
			}
			area.set(r);
			area.setRotation(degrees(orientation));
			ops.resetMatrix(area);
		}
	}

	/**
	 * The rect that an area's decoration (overlay) fills: the area holds the photo part of it.
	 */
	public static Rect enlargeForDecoration(Area area, Rect rect) {
		return UtilWDYPPM.enlargeAreaForDecoration(area, rect);
	}

	/**
	 * The inverse of enlargeForDecoration: an area that holds the whole decoration is shrunk to the
	 * decoration's photo part, given relative to the area by the origin rect.
	 */
	public static void shrinkForDecoration(Area area) {
		if (!area.hasAbstraction(AreaDecoration.class)) {
			return;
		}
		Rect deco = area.getAbstraction(AreaDecoration.class).getOriginRelativeRect();
		if (deco == null) {
			return;
		}
		float w = area.getWidth();
		float h = area.getHeight();
		area.setLeft(area.getLeft() + w * deco.getLeft());
		area.setTop(area.getTop() + h * deco.getTop());
		area.setWidth(w * deco.getWidth());
		area.setHeight(h * deco.getHeight());
	}
}
