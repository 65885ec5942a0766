/*
 * Gift-product page model, serialized with the root name GiftProduct, that adds dpi, design
 * element id and page count attributes to the generic project document. createDocument builds a
 * new model from the product's construction manual and shop article. For each page it adds a group
 * with all subgroups, cut, bleed and safe planes, a user image area, optional design assets, and
 * background, foreground and mask artwork areas taken from the editor page assets. It then
 * evaluates the chosen images and applies them to the document.
 */
package de.brilaro.cewe.applib.core.giftshop;

import android.content.Context;

import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scalar;

import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.maic.service.MaicServiceUtil;
import de.brilaro.cewe.applib.core.utils.UtilArtworkResourceKt;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.DesignDefinition;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.giftshop_products.ConstructionManualGift;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImageArtwork;
import de.brilaro.cewe.wdyppm.v1.AreaSVGArtwork;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.model.shop_system.Asset;
import de.brilaro.cewe.xtci.model.shop_system.EditorPage;
import de.brilaro.cewe.xtci.model.shop_system.Product;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.List;
import java.util.Objects;

import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;

@Root(name="GiftProduct")
public class ProjectDocumentGift extends ProjectDocument{

	@Attribute
	private Double mDpi = 0.;
	@Attribute
	private String mDesignElementId;
	@Attribute
	private int mPageCount;


	/**
	 * Empty model; createDocument fills in every field.
	 */
	public ProjectDocumentGift(){
	}

	public ProjectDocumentGift(ProjectDocumentGift o){
		// Locks the source so that its base and gift fields are copied as one snapshot, relative
		// to other code that synchronizes on the same object.
		synchronized(o){
			createCopyInternal(o, this);
			this.mDpi = o.getDpi().doubleValue();
			this.mDesignElementId = o.getDesignElementId();
			this.mPageCount = o.getPageCount();
		}
	}

	@Override
	public boolean equals(Object o){
		if(this == o)
			return true;
		if(o == null || getClass() != o.getClass())
			return false;
		if(!super.equals(o))
			return false;

		ProjectDocumentGift that = (ProjectDocumentGift) o;

		// Besides the base fields, only dpi and design element id are compared; page count takes
		// no part.
		if(!getDpi().equals(that.getDpi()))
			return false;
		return Objects.equals(mDesignElementId, that.getDesignElementId());

	}

	@Override
	public void hash(HashCalculator hc){
		super.hash(hc);
		// Among the gift fields, only dpi is fed into the hash calculator.
		if(mDpi != null)
			hc.update(mDpi.doubleValue());
	}

	@Override
	public int hashCode(){
		int result = super.hashCode();
		// The string concatenation makes null fields hash as the text "null" instead of throwing.
		result = 31 * result + ("" + mDpi).hashCode();
		result = 31 * result + ("" + mDesignElementId).hashCode();
		result = 31 * result + ("" + mPageCount).hashCode();
		return result;
	}

	public static ProjectDocumentGift createCopy(ProjectDocumentGift o){
		return new ProjectDocumentGift(o);
	}

	public void setDpi(Scalar<Scalar.UnitDensity> dpi){
		// Only the number is kept, and getDpi reads it back as DotsPerInch.
		this.mDpi = dpi.doubleValue();
	}

	public Scalar<Scalar.UnitDensity> getDpi(){
		return Scalar.UnitDensity.density(mDpi, Scalar.UnitDensity.DotsPerInch);
	}

	public String getDesignElementId(){
		return mDesignElementId;
	}

	public void setDesignElementId(String equalizedDesignId){
		this.mDesignElementId = equalizedDesignId;
	}

	public int getPageCount(){
		return mPageCount;
	}

	public void setPageCount(int pageCount){
		this.mPageCount = pageCount;
	}

	public static ProjectDocumentGift createDocument(Context context, CWResources res, DataSource projectDatasource, int productId, List<Id> images, String equalizedDesignId) throws Exception{

		Design design = null;
		// A design is loaded only when a design id is given, and that id must parse as an int.
		if (equalizedDesignId != null){
			DesignDefinition definition = DesignDefinition.provideWithDependencies(res.getDlcManager(), Integer.parseInt(equalizedDesignId));
			design = new Design(definition);
		}

		ProjectDocumentGift doc = new ProjectDocumentGift();


		ConstructionManualGift manual = res.getConstructionManualsProvider().getConstructionManualGift(productId);

		// requireNonNull fails at once if the gift data provider has no current data.
		Product article = Objects.requireNonNull(res.getGiftDataProvider().getCurrentData()).getArticle(productId);
		// The page count comes from the shop article, and the loop reads editor page i of the
		// first editor for each page, so that editor needs at least this many pages.
		int pagesCount = article.getPagesCount();

		doc.setArticleId("" + productId);
		doc.setVersionModel(1);
		doc.setVersionSpecification(1);
		doc.setDpi(manual.getYellowDpi());
		doc.setDesignElementId(equalizedDesignId);
		doc.setPageCount(pagesCount);

		// All page sizes and margins are converted to tenths of a millimetre, the unit used for
		// every plane and area below.
		float pageWidth = (float) manual.getProduction().getPage().getWidth().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		float pageHeight = (float) manual.getProduction().getPage().getHeight().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		float bleedHor = (float) manual.getProduction().getPage().getBleedMarginHorizontal().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		float bleedVer = (float) manual.getProduction().getPage().getBleedMarginVertical().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		float safeHor = (float) manual.getProduction().getPage().getSafeMarginHorizontal().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
		float safeVer = (float) manual.getProduction().getPage().getSafeMarginVertical().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();

		GroupId[] pageIds = new GroupId[pagesCount];
		for (int i = 0; i < pagesCount; i++){
			final GroupId singlePage = GroupId.getSinglePage(i);
			pageIds[i] = singlePage;

			Asset foreground = null;
			Asset mask = null;
			Asset background = null;

			EditorPage page = article.getEditors().get(0).getEditorPages().get(i);
			// Keys are matched by substring, tested in the order foreground, printAreaMask,
			// background; when several assets match the same role, the last one wins. A missing
			// background or mask stays null and fails in matrixForAsset.
			for (Asset asset : page.getEditorPageAssets()){
				if (asset.getKey().contains("foreground")){
					foreground = asset;
				} else if (asset.getKey().contains("printAreaMask")){
					mask = asset;
				} else if (asset.getKey().contains("background")){
					background = asset;
				}
			}

			float[] backgroundRect = matrixForAsset(background);
			float[] maskRect = matrixForAsset(mask);
			// Matrix entry 2 is taken as the mask width, so the scale maps asset units to page
			// width. Example: a page width of 1000 and a mask width of 500 give a scale of 2.
			float scaleFromSvg = pageWidth / maskRect[2];

			// scale the background bounds from asset units to the page width
			RectF bgBounds = new RectF(backgroundRect[0], backgroundRect[1], backgroundRect[0] + backgroundRect[2], backgroundRect[1] + backgroundRect[3]);

			// Entries 0 to 3 are x, y, width and height, and entries 4 and 5 are subtracted before
			// scaling. Example: [10,20,100,50,10,20] gives (0,0,100,50), and a scale of 2 turns
			// that into (0,0,200,100).
			bgBounds.offset(-backgroundRect[4], -backgroundRect[5]);
			bgBounds.scale(scaleFromSvg);


			doc.addGroup(singlePage);
			for (SubGroupId subGroup : SubGroupId.values()){
				doc.addSubGroup(singlePage, subGroup);
			}

			// The cut plane is the page at the origin; bleed grows outward and safe shrinks inward
			// by their margins. Example: width 1000 with a horizontal bleed of 30 spans -30 to
			// 1030.
			doc.putPlane(singlePage, PlaneType.SinglePageCut, new Plane(new RectF(0, 0, pageWidth, pageHeight)));

			final PlaneType bleedPlaneTypeFromManual = PlaneType.SinglePageBleed;
			doc.putPlane(singlePage, bleedPlaneTypeFromManual, new Plane(new RectF(-bleedHor, -bleedVer, pageWidth + bleedHor, pageHeight + bleedVer)));
			doc.putPlane(singlePage, PlaneType.SinglePageSafe, new Plane(new RectF(safeHor, safeVer, pageWidth - safeHor, pageHeight - safeVer)));

			// user image area covering the bleed plane
			final Area userImageArea = doc.addArea(singlePage, SubGroupId.USER(), AreaType.Image);
			userImageArea.set(doc.getPlaneBounds(singlePage, bleedPlaneTypeFromManual));

			// Add design assets
			if (design != null){
				// The design is applied to this single page before its background and artwork
				// areas are added.
				design.applyToPPM(doc, new GroupId[]{singlePage}, projectDatasource);
			}

			// The background image, foreground overlay and mask all share the same scaled
			// background bounds.
			final Area imageAreaBg = doc.addArea(singlePage, SubGroupId.BACKGROUND(), AreaType.ImageArtwork);
			imageAreaBg.set(bgBounds);
			final Id imageIdBg = UtilArtworkResourceKt.addArtworkResourceFromAsset(projectDatasource, background);
			AreaImageArtwork bgImage = imageAreaBg.getAbstraction(AreaImageArtwork.class);
			bgImage.setImage(imageIdBg);

			// The foreground and mask areas share one subgroup and are named as the page name plus
			// a suffix.
			final Area svgAreaFg = doc.addArea(singlePage, SubGroupId.ARTWORK_FOREGROUND(), singlePage.name() + "Foreground", AreaType.SVGArtwork);
			svgAreaFg.set(bgBounds);
			final Id svgIdFg = UtilArtworkResourceKt.addArtworkResourceFromAsset(projectDatasource, foreground);
			AreaSVGArtwork svgFg = svgAreaFg.getAbstraction(AreaSVGArtwork.class);
			svgFg.setOverlay(svgIdFg);

			final Area svgAreaMask = doc.addArea(singlePage, SubGroupId.ARTWORK_FOREGROUND(), singlePage.name() + "Mask", AreaType.SVGArtwork);
			svgAreaMask.set(bgBounds);
			final Id svgIdMask = UtilArtworkResourceKt.addArtworkResourceFromAsset(projectDatasource, mask);
			AreaSVGArtwork svgMask = svgAreaMask.getAbstraction(AreaSVGArtwork.class);
			svgMask.setMask(svgIdMask);
		}


		// Blocks until the images are evaluated; they are then applied to the document from the
		// shared source pool.
		MaicServiceUtil.evaluateBlocking(context, images);
		Id[] array = new Id[images.size()];
		images.toArray(array);
		UtilWDYPPM.applyImages(doc, SM.getDSP(), array);


		return doc;
	}

	/**
	 * Strips the brackets and splits on commas. Example: "[1,0,0,1,5,6]" gives {1,0,0,1,5,6}. Any
	 * non-numeric entry throws NumberFormatException.
	 */
	private static float[] matrixForAsset(Asset asset){
		String matrix = asset.getMatrix().replace("[", "");
		matrix = matrix.replace("]", "");
		String[] matrixSplits = matrix.split(",");
		float[] matrixF = new float[matrixSplits.length];
		for (int i = 0; i < matrixF.length; i++){
			matrixF[i] = Float.parseFloat(matrixSplits[i]);
		}
		return matrixF;
	}

}
