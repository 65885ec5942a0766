/*
 * Builds the spine logo for a project cover: placeSpineLogo replaces any existing logo area with a
 * new SVG area sized to the spine. It loads a bundled SVG template into SpineLogoSvg, which reads
 * the paddings from the logo element into a SpineDefs and shrinks those defs when the spine is too
 * narrow. SpineLogoSvg then sizes the root and background to the spine plus the bottom margin,
 * centres the logo and writes the fields back into the DOM. ProjectSpineLogo stores the resulting
 * document in the data source under a name derived from the area's rectangle, reusing a file
 * already stored under that name.
 */
package de.brilaro.cewe.book;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.Rect;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.UID;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLMarshaller;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSHandleLocal;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

public class SpineLogo {
	/**
	 * Resource path of the spine logo SVG template
	 */
	private static final String sSpineLogoPath = "new_spine_logo.svg";
	/**
	 * ID of the background to resize
	 */
	private static final String sBackgroundId = "background";
	/**
	 * ID of the logo itself to resize
	 */
	private static final String sLogoId = "logo";


	/**
	 * Removing the old area first lets addArea register the id afresh. The new area's bottom edge
	 * sits on the spine bleed's bottom, and its left edge on the spine cut's left minus
	 * extendIntoPageMM10.
	 */
	public static Area placeSpineLogo(DataSource dataSource, ProjectDocument project) throws Throwable {

		if( project.hasArea(UID.SPINE_LOGO) ) {
			project.removeArea(UID.SPINE_LOGO);
		}

		RectF rectGFSpineCut = project.getPlaneBounds(GroupId.Cover, PlaneType.CoverSpineCut);
		RectF rectGFBase = project.getPlaneBounds(GroupId.Cover, PlaneType.CoverSpineBleed);


		SpineDefs defs = new SpineDefs();
		SpineLogoSvg logoSvg = new SpineLogoSvg(defs);

		// The second argument is how far the bleed reaches below the cut; for example, a cut
		// bottom of 3000 and a bleed bottom of 3030 give 30, so with the default overall height of
		// 180 the background is 210 high.
		logoSvg.setup(rectGFSpineCut.width(), rectGFBase.bottom - rectGFSpineCut.bottom);

		float logoWidth = logoSvg.bounds().getWidth();
		float logoHeight = logoSvg.bounds().getHeight();

		Area logoPPM = project.addArea(GroupId.Cover,
									   SubGroupId.USER_FOREGROUND(),
									   UID.SPINE_LOGO, AreaType.SVG);
		logoPPM.setHeight(logoHeight);
		logoPPM.setWidth(logoWidth);
		logoPPM.setLeft(rectGFSpineCut.left - defs.extendIntoPageMM10);
		logoPPM.setTop(rectGFBase.bottom - logoHeight);

		Rect logoRect = new Rect(logoPPM.getLeft(), logoPPM.getTop(),
								 logoPPM.getLeft() + logoPPM.getWidth(),
								 logoPPM.getTop() + logoPPM.getHeight());

		// The file name follows from the rectangle's hashCode, so logos at the same rectangle
		// share one stored SVG and only a missing one is written.
		Path path = ProjectSpineLogo.getExistingLogo(dataSource, logoRect);

		if (path == null) {
			path = ProjectSpineLogo.spineLogoPath(logoRect);
			ProjectSpineLogo.writeLogo(dataSource, path, logoSvg.document);
		}

		// Points the area at the stored file through the data source's id and the path.
		logoPPM.getAbstraction(AreaSVG.class).setSVG(
				Id.create(dataSource.getId(), path));

		// Marks the area's removal, content swap, rotation, position, size and z-order as fixed.
		logoPPM.getMarkerHelper().setFixedRemovalContent(true);
		logoPPM.getMarkerHelper().setFixedContentSwappable(true);
		logoPPM.getMarkerHelper().setFixedRotation(true);
		logoPPM.getMarkerHelper().setFixedTopLeft(true);
		logoPPM.getMarkerHelper().setFixedWidthHeight(true);
		logoPPM.getMarkerHelper().setFixedZ(true);

		return logoPPM;
	}


	/**
	 * The fields mirror the element's attributes of the same names; changes reach the DOM only
	 * through flushToXml.
	 */
	@Root(name = "SVGElement")
	private static class SVGElement {
		@Attribute
		float width;
		@Attribute
		float height;
		@Attribute
		float x;
		@Attribute
		float y;
		@Attribute
		float wdy_padding_vertical;
		@Attribute
		float wdy_padding_horizontal;

		Element xml;

		/**
		 * Reads the attributes into the fields and keeps the element, so flushToXml writes back
		 * into the same node.
		 */
		SVGElement(Element xml) throws Exception {
			new XMLUnmarshaller().unmarshallTarget(xml, this);
			this.xml = xml;
		}

		void flushToXml() throws Exception {
			new XMLMarshaller().marshal(xml, this);
		}

		void setRect(Rect rect) {
			x = rect.getLeft();
			y = rect.getTop();
			width = rect.getWidth();
			height = rect.getHeight();
		}
	}

	private static class SpineLogoSvg {
		Document document;
		SpineDefs defs;

		SVGElement root;
		SVGElement background;
		SVGElement logo;

		SpineLogoSvg(SpineDefs defs) throws Exception {
			this(defs,
				 SpineLogo.class.getClassLoader()
						 .getResourceAsStream(sSpineLogoPath));
		}

		/**
		 * Only direct children of the root are searched for the background and logo. The logo
		 * element's padding attributes are copied into the given defs, which changes the caller's
		 * instance.
		 */
		SpineLogoSvg(SpineDefs defs, InputStream inputStream) throws Exception {
			document = XMLHelper.load(inputStream);
			root = new SVGElement(document.getDocumentElement());

			background = new SVGElement(getChildById(root.xml, sBackgroundId));
			logo = new SVGElement(getChildById(root.xml, sLogoId));

			defs.logoVerticalPaddingMM10 = logo.wdy_padding_vertical;
			defs.logoHorizontalPaddingMM10 = logo.wdy_padding_horizontal;

			this.defs = defs;
		}

		/**
		 * Spine width needed for the logo at full height: the aspect ratio times the logo height,
		 * plus both horizontal paddings. Example: a logo of 100 by 50, overall height 180,
		 * vertical padding 10 and horizontal padding 5 give 2 * 160 + 10 = 330.
		 */
		float minimalSpineWidth(SpineDefs defs) {
			return (( logo.width / logo.height ) *
					( defs.logoOverallHeightMM10 - ( defs.logoVerticalPaddingMM10 * 2 ) )
					+ ( defs.logoHorizontalPaddingMM10 * 2 ));
		}

		/**
		 * Returns the same defs when the spine is wide enough; otherwise returns a copy whose
		 * overall height makes the logo exactly fill the width. With the example above and a spine
		 * of 200, (200 - 10) / 2 + 20 = 115, which gives a logo 95 high and 190 wide plus 10 of
		 * padding.
		 */
		SpineDefs fixSpineDefsIfNecessary(SpineDefs defs, float totalSpineWidth) {
			float minimal = minimalSpineWidth(defs);

			if (totalSpineWidth >= minimal) {
				// ok
				return defs;
			}

			// out of allowed bounds, create a copy and fix it
			SpineDefs newDefs = new SpineDefs(defs);

			// shrink the overall height so that the logo fits into the given spine width
			float partial = logo.width / logo.height;
			newDefs.logoOverallHeightMM10 = (( totalSpineWidth - ( newDefs.logoHorizontalPaddingMM10 * 2f ) ) /
											 partial) + ( newDefs.logoVerticalPaddingMM10 * 2 );

			return newDefs;
		}


		/**
		 * setupLogo reads background.height, so the background must be set first; flushAll then
		 * writes root, background and logo into the document, which has to happen before the
		 * document is stored.
		 */
		void setup(float covSpineWidth, float coverBottomMargin) throws Exception {
			SpineDefs newDefs = fixSpineDefsIfNecessary(defs, covSpineWidth);

			setupBackground(newDefs, covSpineWidth, coverBottomMargin);
			setupLogo(newDefs, coverBottomMargin);

			flushAll();
		}

		Rect bounds() {
			return new Rect(background.x, background.y,
							background.x + background.width,
							background.y + background.height);
		}

		/**
		 * Root and background get the same rectangle at the origin, widened by extendIntoPageMM10
		 * on each side.
		 */
		private void setupBackground(SpineDefs defs, float backgroundWidth, float coverBottomMargin) {
			float backgroundHeight = coverBottomMargin + defs.logoOverallHeightMM10;
			float left = 0f;
			float top = 0f;
			float right = backgroundWidth + defs.extendIntoPageMM10 * 2;
			float bottom = backgroundHeight;
			setBackgroundRect(new Rect(left, top, right, bottom));
		}

		/**
		 * Centres the logo in the band above the bottom margin; that band equals the overall
		 * height, so top equals the vertical padding, e.g. (180 - 160) / 2 = 10. The width keeps
		 * the template logo's aspect ratio.
		 */
		private void setupLogo(SpineDefs defs, float coverBottomMargin) {
			// center the logo in the background
			float top = ( ( background.height - coverBottomMargin ) - defs.logoHeightMM10() ) / 2f;
			float height = defs.logoHeightMM10();
			float width = ( logo.width / logo.height ) * height;
			float left = ( background.width - width ) / 2f;
			setLogoRect(new Rect(left, top, left + width, top + height));
		}

		void setLogoRect(Rect rect) {
			logo.setRect(rect);
		}

		void setBackgroundRect(Rect rect) {
			SVGElement[] toModify = new SVGElement[]{root, background};

			for (SVGElement e : toModify) {
				e.setRect(rect);
			}
		}

		void flushAll() throws Exception {
			SVGElement[] toFlush = new SVGElement[]{root, background, logo};
			for (SVGElement e : toFlush) {
				e.flushToXml();
			}
		}

		/**
		 * Checks only direct children and throws when none has the id, so a template without a
		 * background or logo element fails construction.
		 */
		static Element getChildById(Element root, String id) {
			Node node = root.getFirstChild();
			while (node != null) {
				if (node instanceof Element) {
					Element element = (Element) node;
					if (element.getAttribute("id").equals(id)) {
						return element;
					}
				}
				node = node.getNextSibling();
			}
			throw new RuntimeException("Element " + id + " not found");
		}
	}

	/**
	 * Defaults to an overall height of 180 with no extension or paddings; the paddings are then
	 * overwritten from the template.
	 */
	private static class SpineDefs {
		float logoOverallHeightMM10 = 180;
		float extendIntoPageMM10 = 0;
		float logoVerticalPaddingMM10 = 0;
		float logoHorizontalPaddingMM10 = 0;

		SpineDefs() {
		}

		SpineDefs(SpineDefs source) {
			logoOverallHeightMM10 = source.logoOverallHeightMM10;
			logoVerticalPaddingMM10 = source.logoVerticalPaddingMM10;
			extendIntoPageMM10 = source.extendIntoPageMM10;
			logoHorizontalPaddingMM10 = source.logoHorizontalPaddingMM10;
		}

		/**
		 * Logo height without its vertical paddings, e.g. 180 - 2 * 10 = 160.
		 */
		float logoHeightMM10() {
			return logoOverallHeightMM10 - ( logoVerticalPaddingMM10 * 2 );
		}
	}

	private static class ProjectSpineLogo {
		static Path spineLogoPath(Rect cutspine) {
			return Path.create("spine_logo",
							   cutspine.hashCode() + ".svg");
		}

		/**
		 * Returns the path only when the data source reports that the file exists, otherwise null.
		 */
		static Path getExistingLogo(DSHandleLocal dsHandleLocal, Rect cutspine) {
			Path path = spineLogoPath(cutspine);
			if( DS.exists(dsHandleLocal, path).assertOk().get() ) {
				return path;
			}
			return null;
		}

		/**
		 * Serializes the document into the stream the data source opens; a transform failure is
		 * returned as a DSErr.
		 */
		static void writeLogo(DSHandleLocal dsHandleLocal, Path path, Document document) {
			DS.write(dsHandleLocal, path, oos -> {
				try {
					XMLHelper.transform(document, oos);
				} catch( Exception e ) {
					return Result.err(DSErr.auto(e));
				}
				return Result.none();
			}).assertOk();
		}
	}
}
