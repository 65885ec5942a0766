/*
 * Builds and edits a postcard project document that has two sides, ImageSide and AddressSide. Each
 * editor shares three pieces of state: the application resources, the document model and the
 * construction manual for the article. The static create methods check that the article is a
 * direct postcard, load its manual and build an empty document. initEmpty then adds groups and
 * planes, picks layouts and hands them to applyLayoutData, which fills templates, texts, images,
 * masks, stamp, artwork and a sample address. The edit method instead refreshes the stamp and the
 * planes of an existing document. Plane definitions must be in the model before any step reads
 * plane bounds.
 */
package de.brilaro.cewe.postcard;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.ITypeface;
import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scalar;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.skia.ImageDecoder;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.ModelEditor;
import de.brilaro.cewe.ppm.PostcardMarkupGenerator;
import de.brilaro.cewe.ppm.UtilEditor;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.address_layouts.xml.AddressFieldMappings;
import de.brilaro.cewe.resources.address_layouts.xml.Field;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressLayoutProvider;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.Layout;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.Plane;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.Rect;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.directpostcard.ConstructionManualDirectPostcard;
import de.brilaro.cewe.wdyppm.v1.Address;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaHtmlWithAddress;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.BackgroundAlignment;
import de.brilaro.cewe.wdyppm.v1.BackgroundRotation;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.ImgDimProvider;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.UID;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.xml.dom.XML;
import de.brilaro.core.xml.dom.XMLDocument;
import de.brilaro.html.BlockElement;
import de.brilaro.html.Unit;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.ExceptionalFunction;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * A PostcardEditor is an editor for a postcard project.
 */
public class PostcardEditor implements Iterable<Group>, ModelEditor<ProjectDocumentPostcard> {

    /**
     * Prefix for the uid of a group's production background; the uid is this prefix plus the group
     * name, for example PRODUCTION_BACKGROUND_ImageSide, so each group holds at most one such
     * area.
     */
    private static final String PRODUCTION_BACKGROUND_ = "PRODUCTION_BACKGROUND_";
    /**
     * updateStamp, setStampDefaultImage and applyLayoutData look up the stamp image area by this
     * uid, so the area must carry it before those calls.
     */
    public static final String UID_STAMP_USERAREA = UID.STAMP_USERAREA;
    /**
     * Uid of the white solid mask over the right page inset; resetForegroundMasks removes any area
     * with this uid and creates it again.
     */
    public static final String UID_RIGHT_FOREGROUND = "RIGHT_FOREGROUND";
    /**
     * Uid of the sender placeholder text area; setEmptySenderPlaceholderText removes the old area
     * with this uid before adding a new one.
     */
    private static final String ARTWORK_SENDER_PLACEHOLDER_TEXT = "ARTWORK_SENDER_PLACEHOLDER_TEXT";
    /**
     * Uid of the SVG separator area on the address side; setSeparator recreates it and
     * setEmptySenderPlaceholderText reads its top edge.
     */
    public static final String SEPARATOR_LOGO = "SEPARATOR_LOGO";
    /**
     * setSeparator removes an area with this uid, if one is present, before it adds the logo.
     */
    private static final String SEPARATOR_TEXT = "SEPARATOR_TEXT";
    /**
     * Uid of the white solid mask over the reserved rectangle from the construction manual,
     * recreated by resetForegroundMasks.
     */
    public static final String UID_RESERVED = "RESERVED";

    /**
     * the resources for the application
     */
    private CWResources resources;
    /**
     * this is the postcard model, the core.
     */
    private ProjectDocumentPostcard ppm;
    /**
     * the construction manual definitions
     */
    private ConstructionManualDirectPostcard prodParam;

    /**
     * Only stores the three references and does no setup of its own, so groups, planes and areas
     * exist only after the factory that called it runs edit steps or initEmpty.
     */
    private PostcardEditor(CWResources resources, ProjectDocumentPostcard ppm, ConstructionManualDirectPostcard prodParam) throws EntityNotFoundException {
        this.resources = resources;
        this.ppm = ppm;
        this.prodParam = prodParam;
    }

    /**
     * Edit an existing postcard. The stamp and the plane definitions of the postcard are updated.
     */
    public static PostcardEditor edit(CWResources resources, ProjectDocumentPostcard postcard) throws PostcardEditorException {
        try {
            // The document keeps its article id as text; it is read back as an int to load the
            // matching construction manual, whose planes updatePlaneDefinitions copies into the
            // document.
            ConstructionManualDirectPostcard prod = resources.getConstructionManualsProvider().getConstructionManualDirectPostcard(postcard.getArticleIdAsInt());
            PostcardEditor editor = new PostcardEditor(resources, postcard, prod);
            // The stamp runs first and reads the stamp user area by uid, so an edited document
            // must already contain that area or getArea fails.
            editor.updateStamp();
            // Planes are written again on every edit, so the document takes the current manual's
            // rectangles even if it was saved with older ones.
            editor.updatePlaneDefinitions();
            return editor;

        } catch (EntityNotFoundException | IOException e) {
            // Both checked failures become the unchecked PostcardEditorException, so callers see
            // one exception type.
            throw new PostcardEditorException(e);
        }
    }

    /**
     * Create a completely new postcard with layouts chosen by the given photo counts. This only works for direct postcard projects.
     */
    public static PostcardEditor create(CWResources resources, int articleId, Integer frontPhotos, Integer backPhotos) throws PostcardEditorException {
        try {
            // Only EntityNotFoundException is caught here, so the IllegalArgumentException for a
            // non-direct-postcard article escapes unwrapped.
            if (!resources.getArticleProvider().getArticleCategories(articleId).contains(ArticleCategory.DirectPostcard)) {
                throw new IllegalArgumentException("can only create direct postcards");
            }
        } catch (EntityNotFoundException e) {
            throw new PostcardEditorException(e);
        }

        ConstructionManualDirectPostcard prod;
        try {
            prod = resources.getConstructionManualsProvider().getConstructionManualDirectPostcard(articleId);
        } catch (EntityNotFoundException e) {
            throw new PostcardEditorException(e);
        }

        // The new document gets the article id as a decimal string, model version 1 and the
        // manual's own version as its specification version.
        ProjectDocumentPostcard ppm = ProjectDocumentPostcard.createEmpty();
        ppm.setArticleId("" + articleId);
        ppm.setVersionModel(1);
        ppm.setVersionSpecification(prod.getVersion());

        try {
            PostcardEditor editor = new PostcardEditor(resources, ppm, prod);
            // Null photo counts are allowed and fall back to the manual defaults inside initEmpty;
            // any failure, runtime ones included, is wrapped in PostcardEditorException.
            editor.initEmpty(frontPhotos, backPhotos);
            return editor;
        } catch (Exception e) {
            throw new PostcardEditorException(e);
        }
    }

    /**
     * Create a completely new postcard with the given layouts, backgrounds, texts and images. This only works for direct postcard projects.
     */
    public static PostcardEditor create(CWResources resources, int articleId, String frontLayoutId, String backLayoutId, String frontBackground, String backBackground, String[] frontTexts, String[] backTexts, String[] frontImages, String[] backImages) throws PostcardEditorException {
        try {
            // Same category guard as the photo-count factory; the IllegalArgumentException is not
            // wrapped.
            if (!resources.getArticleProvider().getArticleCategories(articleId).contains(ArticleCategory.DirectPostcard)) {
                throw new IllegalArgumentException("can only create direct postcards");
            }
        } catch (EntityNotFoundException e) {
            throw new PostcardEditorException(e);
        }

        ConstructionManualDirectPostcard prod;
        try {
            prod = resources.getConstructionManualsProvider().getConstructionManualDirectPostcard(articleId);
        } catch (EntityNotFoundException e) {
            throw new PostcardEditorException(e);
        }

        // The empty document is set up exactly as in the photo-count factory, so both paths yield
        // the same article id and version fields.
        ProjectDocumentPostcard ppm = ProjectDocumentPostcard.createEmpty();
        ppm.setArticleId("" + articleId);
        ppm.setVersionModel(1);
        ppm.setVersionSpecification(prod.getVersion());

        try {
            PostcardEditor editor = new PostcardEditor(resources, ppm, prod);
            // Layout ids, background ids and image ids are passed as strings; unknown layout ids
            // fall back to the first listed layout and image ids are parsed later per area.
            editor.initEmpty(frontLayoutId, backLayoutId, frontBackground, backBackground, frontTexts, backTexts, frontImages, backImages);
            return editor;
        } catch (Exception e) {
            throw new PostcardEditorException(e);
        }
    }

    /**
     * If the stamp area is empty, its content is locked against removal, made swappable and filled with the default image
     */
    protected void updateStamp() throws IOException {
        // Only an empty stamp area is locked and refilled, so a stamp image the user already chose
        // survives an edit.
        Area area = ppm.getArea(UID_STAMP_USERAREA);
        if (area.isEmpty()) {
            area.getMarkerHelper().setFixedRemovalContent(true);
            area.getMarkerHelper().setFixedContentSwappable(true);
            // The flags are set before the image, and the image is read from the application
            // resources and scaled into the area.
            setStampDefaultImage();
        }
    }

    protected void setStampDefaultImage() throws IOException {
        // The default stamp comes from the raw resources by file name; getRAWResource returns the
        // id that the area stores.
        Id stampImage = CWResourcesFactory.getRAWResource("motive_postcard_01.png");
        AreaImage areaImage = ppm.getArea(UID_STAMP_USERAREA).getAbstraction(AreaImage.class);
        areaImage.setImage(stampImage);
        // The image is decoded from the resource data source only to learn its rotated size;
        // scale_cropCenter then fits the image to the area. get() on the read result throws if
        // reading fails, and the IOException propagates to the caller.
        UtilWDYPPM.scale_cropCenter(DS.read(getCWResources().getResources(), stampImage, stream -> {
            return Result.ok(ImageDecoder.decodeInfo(stream).getRotatedSize());
        }).get(), areaImage);
    }

    /**
     * puts the plane definitions of the construction manual into the ppm and connects them to the groups
     */
    private void updatePlaneDefinitions() {
        // Each plane of the manual becomes a model plane with the same rectangle, stored with a
        // null group and then connected to the groups below.
        for (Plane dplane : prodParam.getPlanes()) {
            de.brilaro.cewe.wdyppm.v1.Plane plane = new de.brilaro.cewe.wdyppm.v1.Plane(dplane.asRectF());
            this.ppm.putPlane(null, PlaneType.fromString(dplane.getPlaneId()), plane);

            // The two page-cut planes are connected only to AddressSide; every other plane is
            // connected to both ImageSide and AddressSide.
            if (plane.getId() != PlaneType.LeftPageCut && plane.getId() != PlaneType.RightPageCut) {
                this.ppm.connectPlane(GroupId.ImageSide, PlaneType.fromString(dplane.getPlaneId()));
            }
            this.ppm.connectPlane(GroupId.AddressSide, PlaneType.fromString(dplane.getPlaneId()));
        }
    }

    /**
     * Sets the background image for the given group. Removes an existing background. Creates a region with the given
     * bitmap as a background. The region does not have the 'fixed position'-flag set. Any fixed flags
     * MUST BE SET BY THE CALLER!
     *
     * @param background if null, removes any existing background
     * @return the region uids which have been created by this call
     */
    @Deprecated
    public List<String> setProductionBackground(GroupId gid, Id background) {
        // Kept for older callers; it applies rotation R0, the same rotation the layout factory
        // uses for its backgrounds.
        return setProductionBackground(gid, background, BackgroundRotation.R0);
    }

    /**
     * Sets the background image for the given group. Removes an existing background. Creates a region with the given
     * bitmap as a background. The region does not have the 'fixed position'-flag set. Any fixed flags
     * MUST BE SET BY THE CALLER!
     *
     * @param background if null, removes any existing background
     * @return the region uids which have been created by this call
     */
    public List<String> setProductionBackground(GroupId gid, Id background, BackgroundRotation rotation) {
        // The uid depends only on the group, so a second call for the same group finds and
        // replaces the first background.
        final String id = PRODUCTION_BACKGROUND_ + gid.name();

        // remove the existing implicitly
        if (this.ppm.hasArea(id)) {
            // Removal happens before the null check, so passing null as background clears the
            // group's background.
            this.ppm.removeArea(id);
        }

        // just draw nothing, e.g. remove background
        if (background == null) {
            // An empty, mutable list tells the caller that no area was created.
            return new ArrayList<>(0);
        }

        // not fixed is exactly on purpose
        Area area = this.ppm.addArea(gid, SubGroupId.USER(), id, AreaType.ProductionBackground);
        AreaProductionBackground pprod = area.getAbstraction(AreaProductionBackground.class);
        pprod.setBackground(background);
        pprod.setAlignment(BackgroundAlignment.CENTER2);
        pprod.setRotation(rotation);

        // The background is sized to the group's SinglePageBleed plane, so it covers the page
        // including the bleed margin; this needs updatePlaneDefinitions to have run.
        pprod.getArea().set(this.ppm.getPlaneBounds(gid, PlaneType.SinglePageBleed));

        // The returned list holds exactly the one uid created here.
        List<String> modified = new ArrayList<>(1);
        modified.add(area.getId());
        return modified;
    }

    /**
     * Replaces the separator: it copies a raw SVG into the caller's transaction, puts the heading
     * in place of its placeholder, writes it back, points the SVG area at it and sizes the area
     * from the SVG's width and height. Every failure, checked or not, leaves as
     * PostcardEditorException.
     */
    public void setSeparator(String heading, DataSourceTransaction tx) throws PostcardEditorException {
        try {
            // remove old
            if (this.ppm.hasArea(SEPARATOR_LOGO)) {
                this.ppm.removeArea(SEPARATOR_LOGO);
            }
            if (this.ppm.hasArea(SEPARATOR_TEXT)) {
                this.ppm.removeArea(SEPARATOR_TEXT);
            }

            // A null heading becomes empty text, so the placeholder is still removed from the SVG.
            if (heading == null) {
                heading = "";
            }

            // The area goes into the NOUSER_6 subgroup of the address side and gets its SVG id and
            // bounds further down.
            Area area = this.ppm.addArea(GroupId.AddressSide, SubGroupId.NOUSER_6, SEPARATOR_LOGO, AreaType.SVG);
            Path imgLoc = Path.createChild(Path.create("images"), "separator_logo.svg");
            // The copy runs in a separate transaction on the resource data source at the Best
            // isolation level, reading the raw file there and writing it into the caller's
            // transaction at images/separator_logo.svg.
            Result<?, DSErr> rslt = getResources().getResources().execute(DataSource.IsolationLevel.Best, tx2 -> {
                return DS.copyBlob(tx2, Path.create("raw", "cewe_logo_portrait_cewe_variable_text.svg"), tx, imgLoc);
            });
            if (!rslt.isOk()) {
                throw new PostcardEditorException(rslt.getErr().asException());
            }

            // replace in a raw copy of the original document
            Result<String, DSErr> readResult = DS.readText(tx, imgLoc, "UTF-8");
            if (!readResult.isOk()) {
                throw new PostcardEditorException(readResult.getErr().asException());
            }
            // the placeholder in the SVG is logo.title
            String svgTemplate = readResult.get();
            // Every occurrence of the literal "logo.title" is replaced with the heading. Characters
            // that are special in XML are escaped before XML.load parses the result.
            String svgWithHeading = svgTemplate.replace("logo.title", escapeXml(heading));
            // PostcardEditorException is unchecked, so the error callback may throw it directly
            // out of the lambda.
            DS.writeText(tx, imgLoc, "UTF-8", svgWithHeading).ifErr(e -> {
                throw new PostcardEditorException(e.asException());
            });

            // The area stores the data source id of the rewritten blob, not its path; each get()
            // fails if the entry or its id is absent.
            Id id = DS.get(tx, imgLoc).get().get(DTId.class).get();
            area.getAbstraction(AreaSVG.class).setSVG(id);


            // define the area and read the real image size
            XMLDocument doc = null;
            try {
                // The text after replacement is parsed, so the width and height come from the file
                // the area really shows.
                doc = XML.load(svgWithHeading);
            } catch (Throwable t) {
                throw new PostcardEditorException(t);
            }
            de.brilaro.cewe.wdyppm.v1.Plane refPlane = this.ppm.getPlane(GroupId.AddressSide, PlaneType.LeftPageCut);
            // The bottom edge of the logo sits 8 model units above the bottom of the address
            // side's left page-cut plane.
            float offsety = refPlane.getHeight() - 8;

            // horizontal position of separator from prodparam
            float offsetx = (float) getConstructionManual().getVerticalSeparator().getValue().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();

            // read the width and height of the svg image
            Scalar<Scalar.UnitLength> w = Scalar.UnitLength.parseLength(doc.getDocumentElement().getAttribute("width"));
            Scalar<Scalar.UnitLength> h = Scalar.UnitLength.parseLength(doc.getDocumentElement().getAttribute("height"));

            // rescale to our desired height 500
            float svgwidth = w.floatValue() / h.floatValue() * 500;
            float svgheight = 500.0f;

            RectF rectF = new RectF();
            // The logo's right edge ends 6 units left of the separator; with offsetx 1400 and
            // width 125, left is 1269 and right is 1394, and the top is offsety minus 500.
            rectF.left = offsetx - svgwidth - 6;
            rectF.top = offsety - svgheight;
            rectF.bottom = offsety;
            rectF.right = rectF.left + svgwidth;

            area.set(rectF);
        } catch (Exception e) {
            throw new PostcardEditorException(e);
        }
    }

    /**
     * The ampersand is replaced first so the entities added next are not escaped twice; for
     * example, A&B< becomes A&amp;B&lt;.
     */
    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Adds the given text as sender placeholder on the address side, from the address area to the right edge of the stamp
     */
    public void setEmptySenderPlaceholderText(String text) {
        // A second call replaces the earlier placeholder instead of adding another.
        if (this.ppm.hasArea(ARTWORK_SENDER_PLACEHOLDER_TEXT)) {
            this.ppm.removeArea(ARTWORK_SENDER_PLACEHOLDER_TEXT);
        }

        // All three areas are looked up by uid and must exist, so this runs only after
        // setSeparator and after a layout has created the address and stamp background areas.
        Area separatorLogo = this.ppm.getArea(SEPARATOR_LOGO);
        Area artworkAddress = this.ppm.getArea(UID.ARTWORK_ADDRESS);
        Area stamp = this.ppm.getArea(UID.STAMP_BACKGROUND);


        de.brilaro.cewe.wdyppm.v1.Plane pPage = new de.brilaro.cewe.wdyppm.v1.Plane(getDPlaneByType(prodParam.getPlanes(), PlaneType.SinglePageCut).asRectF());

        // The text shares its top edge with the separator logo.
        float yPos = separatorLogo.getTop();

        Area sender = this.ppm.addArea(GroupId.AddressSide, SubGroupId.NOUSER_6, ARTWORK_SENDER_PLACEHOLDER_TEXT, AreaType.Html);
        sender.setTop(yPos);
        // A fixed height of 40 model units; automatic text sizing below keeps the text within it.
        sender.setHeight(40);
        sender.setLeft(artworkAddress.getLeft());
        // The text spans from the address area's left edge to the stamp's right edge; for example,
        // address left 100 and stamp left 1200 with width 300 give 1500 - 100 = 1400.
        sender.setWidth((stamp.getLeft() + stamp.getWidth()) - sender.getLeft());

        // Automatic sizing may shrink the text but never above 6, matching the fixed 6 pt size set
        // below.
        sender.getAbstraction(AreaHtml.class).setAutomaticallyManagedTextSize(true);
        sender.getAbstraction(AreaHtml.class).setMaxAutoTextSize(6f);
        IHtmlTextEditorPPM editor = IHtmlTextEditorPPM.editHTML(sender.getAbstraction(AreaHtml.class));
        editor.setText(text);
        // The font is Arial, regular and upright, from the Skia font manager; the family must be
        // installed there.
        ITypeface f = SkiaGraphics.getInstance().getFontManager().getFontFamily("Arial").getTypeface(FontStyle.Weight.NORMAL_WEIGHT, FontStyle.Slant.UPRIGHT_SLANT);
        editor.setFont(f);
        editor.setTextSize(6, Unit.POINT);
        editor.setColor(0xFF000000);
        // Invalidation comes after all setters so the area re-renders with the final text, font,
        // size and color.
        editor.invalidate();
    }


    /**
     * Builds a new postcard from photo counts: both groups with every subgroup, the planes, then
     * the layouts picked by count, filled with no texts or images.
     */
    private void initEmpty(Integer frontPhotos, Integer backPhotos) throws EntityNotFoundException, IOException {
        this.ppm.addGroup(GroupId.ImageSide);
        for (SubGroupId sgid : SubGroupId.values()) {
            this.ppm.addSubGroup(GroupId.ImageSide, sgid);
        }
        this.ppm.addGroup(GroupId.AddressSide);
        for (SubGroupId sgid : SubGroupId.values()) {
            this.ppm.addSubGroup(GroupId.AddressSide, sgid);
        }


        // Planes must be in place before applyLayoutData, which reads plane bounds from the
        // document.
        updatePlaneDefinitions();

        // A null count falls back to the manual's default front or back photo count.
        if (frontPhotos == null) {
            frontPhotos = prodParam.getDefaultPhotoCount().getFront();
        }
        if (backPhotos == null) {
            backPhotos = prodParam.getDefaultPhotoCount().getBack();
        }

        // find a layout which suits best
        Layout frontLayout = prodParam.getLayouts().get(0);
        Layout backLayout = null;

        for (Layout layout : prodParam.getLayouts()) {
            if (layout.getGroupId().equals(GroupId.ImageSide.name())) {
                if (frontLayout == null) {
                    frontLayout = layout;
                } else if (layout.getPhotos() > frontPhotos) {
                    continue;
                } else {
                    frontLayout = layout;
                }
            }
            if (layout.getGroupId().equals(GroupId.AddressSide.name())) {
                // The first AddressSide layout is always taken, even if it has too many photos;
                // later ones replace it only if their photo count is at most backPhotos.
                if (backLayout == null) {
                    backLayout = layout;
                } else if (layout.getPhotos() > backPhotos) {
                    continue;
                } else {
                    backLayout = layout;
                }
            }
        }

        // Passing null texts and images gives every text area a single space and leaves image
        // areas as their template set them; a null back layout produces a plain text area instead.
        applyLayoutData(frontLayout, backLayout, null, null, null, null);

    }

    private void applyLayoutData(Layout frontLayout, Layout backLayout, String[] frontTexts, String[] backTexts, String[] frontImages, String[] backImages) throws EntityNotFoundException, IOException {

        // Gets image sizes for the template code by decoding image info from the VFS pool; any
        // failure is rethrown as IOException.
        ImgDimProvider tmpImageSizeProvider = new ImgDimProvider() {
            @Override
            public Dimension getRotImageSize(Id uri) throws IOException {
                try {
                    ImageInfo imageInfo = UtilBitmap.decodeInfo(SkiaGraphics.getInstance(), getCWResources().getVFSPool(), uri).get();
                    return imageInfo.getRotatedSize();
                } catch (Throwable t) {
                    throw new IOException(t);
                }
            }
        };

        // The safe plane comes straight from the manual; getDPlaneByType throws if the manual has
        // no SinglePageSafe plane.
        de.brilaro.cewe.wdyppm.v1.Plane pSafe = new de.brilaro.cewe.wdyppm.v1.Plane(getDPlaneByType(prodParam.getPlanes(), PlaneType.SinglePageSafe).asRectF());

        // A back template is loaded only when a back layout exists; its null value selects the
        // plain text branch further down.
        Template frontTemplate = resources.getLayoutProvider().getTemplateById(frontLayout.getLayoutId());
        Template backTemplate = null;
        if (backLayout != null) {
            backTemplate = resources.getLayoutProvider().getTemplateById(backLayout.getLayoutId());
        }

        // These bounds are read from the document with a null group, so updatePlaneDefinitions
        // must already have stored the planes.
        final RectF pPage = this.ppm.getPlaneBounds(null, PlaneType.SinglePageCut);
        final RectF pSafeRectF = this.ppm.getPlaneBounds(null, PlaneType.SinglePageSafe);
        final RectF pSafeBleed = this.ppm.getPlaneBounds(null, PlaneType.SinglePageBleed);

        UtilEditor.MatrixOperations matrixModifier = new EmptyPostcardOperations(tmpImageSizeProvider);
        // setTemplate returns the uids of the areas it created; for the front, every area counts
        // as inside the plane.
        String[] frontAreaUids = UtilEditor.setTemplate(this.ppm, GroupId.ImageSide, tmpImageSizeProvider, frontTemplate, null, new UtilEditor.TemplateProvider() {
            @Override
            public boolean isAreaInPlane(Area foregroundArea, RectF planeAreaInclInset) {
                return true;
            }
        }, pPage, pSafeRectF, pSafeBleed, UtilWDYPPM.Orientation.DEFAULT, matrixModifier);

        // now fill the texts and images (we assume the text and image order in the xml hopefully matches)
        int pos = 0;
        for (String uid : frontAreaUids) {
            if (this.ppm.getArea(uid).getType().equals(AreaType.Html)) {
                AreaHtml htmlArea = this.ppm.getArea(uid).getAbstraction(AreaHtml.class);
                if (frontTexts != null) {
                    if (pos < frontTexts.length) {
                        applyPostcardStyleText(htmlArea, frontTexts[pos]);
                    } else {
                        applyPostcardStyleText(htmlArea, null);
                    }
                } else {
                    applyPostcardStyleText(htmlArea, null);
                }
                pos++;
            }
        }

        //Image Elements
        if (frontImages != null) {
            pos = 0;
            for (String uid : frontAreaUids) {
                if (this.ppm.getArea(uid).getType().equals(AreaType.Image)) {
                    AreaImage imageArea = this.ppm.getArea(uid).getAbstraction(AreaImage.class);
                    if (pos < frontImages.length) {
                        try {
                            // Image ids are read from the default VFS, not from the resources; if
                            // decoding fails the image keeps its id unscaled and a log entry is
                            // written.
                            imageArea.setImage(Id.parse(frontImages[pos]).get());
                            Result<Dimension, DSErr> dimResult =
                                    DS.read(VFS.getDefault(), imageArea.getImage(), new ExceptionalFunction<Result<Dimension, DSErr>, InputStream, IOException>() {
                                        @Override
                                        public Result<Dimension, DSErr> apply(InputStream is) throws IOException {
                                            try {
                                                return Result.ok(ImageDecoder.decodeInfo(is).getRotatedSize());
                                            } catch (Throwable t) {
                                                return Result.err(DSErr.auto(t));
                                            }
                                        }
                                    });
                            if (dimResult.isOk()) {
                                UtilWDYPPM.scale_cropCenter(dimResult.get(), imageArea);
                            } else {
                                LoggerFactory.getLogger(PostcardEditor.class).info("failed to wrap image", dimResult.getErr().asException());
                            }

                        } catch (Throwable t) {
                            // A bad id or read error clears the image instead of aborting the
                            // layout.
                            LoggerFactory.getLogger(PostcardEditor.class).info("image uri is broken, continuing without image", t);
                            imageArea.setImage(null);
                        }

                    }
                    pos++;
                }
            }
        }


        // Without a back template the address side gets one empty text area.
        if (backTemplate == null) {
            // just add an empty textarea on the back side
            Area artworkAddress = this.ppm.addArea(GroupId.AddressSide, SubGroupId.USER(), AreaType.Html);

            RectF addressPlaneRect = this.ppm.getPlane(null, PlaneType.LeftPageCut).getInset().asRectF();
            Rect dAreaReservedDpost = prodParam.getAreaReservedDPost();


            artworkAddress.setLeft(pSafe.getInset().getLeft());
            artworkAddress.setTop(pSafe.getInset().getTop());
            // The width is the address plane's inset width minus twice the safe left inset, so the
            // area is centred; for example, 1480 - 2 * 50 = 1380. Its height runs from the safe
            // top down to the reserved rectangle's top.
            artworkAddress.setWidth(addressPlaneRect.width() - pSafe.getInset().getLeft() * 2);
            artworkAddress.setHeight(dAreaReservedDpost.getTop() - artworkAddress.getTop());

            AreaHtml htmlArea = artworkAddress.getAbstraction(AreaHtml.class);
            applyPostcardStyleText(htmlArea, null);
        } else {
            ImgDimProvider tmpImageSizeProvider2 = tmpImageSizeProvider;

            // The back areas are matched against no plane, and their uids reuse the frontAreaUids
            // variable for the fill loops below.
            frontAreaUids = UtilEditor.setTemplate(this.ppm, GroupId.AddressSide, tmpImageSizeProvider2, backTemplate, null, new UtilEditor.TemplateProvider() {
                @Override
                public boolean isAreaInPlane(Area foregroundArea, RectF planeAreaInclInset) {
                    return false;
                }
            }, pPage, pSafeRectF, pSafeBleed, UtilWDYPPM.Orientation.DEFAULT, new EmptyPostcardOperations(tmpImageSizeProvider2));

            // now fill the texts  (we assume the text order in the xml hopefully matches)
            pos = 0;
            for (String uid : frontAreaUids) {
                if (this.ppm.getArea(uid).getType().equals(AreaType.Html)) {
                    AreaHtml htmlArea = this.ppm.getArea(uid).getAbstraction(AreaHtml.class);
                    if (backTexts != null) {
                        if (pos < backTexts.length) {
                            applyPostcardStyleText(htmlArea, backTexts[pos]);
                        } else {
                            applyPostcardStyleText(htmlArea, null);
                        }
                    } else {
                        applyPostcardStyleText(htmlArea, null);
                    }
                    pos++;
                }
            }

            //Image Elements
            if (backImages != null) {
                // Same image rule as the front, using backImages.
                pos = 0;
                for (String uid : frontAreaUids) {
                    if (this.ppm.getArea(uid).getType().equals(AreaType.Image)) {
                        AreaImage imageArea = this.ppm.getArea(uid).getAbstraction(AreaImage.class);
                        if (pos < backImages.length) {
                            try {
                                imageArea.setImage(Id.parse(backImages[pos]).get());
                                Result<Dimension, DSErr> dimResult =
                                        DS.read(VFS.getDefault(), imageArea.getImage(), new ExceptionalFunction<Result<Dimension, DSErr>, InputStream, IOException>() {
                                            @Override
                                            public Result<Dimension, DSErr> apply(InputStream is) throws IOException {
                                                try {
                                                    return Result.ok(ImageDecoder.decodeInfo(is).getRotatedSize());
                                                } catch (Throwable t) {
                                                    return Result.err(DSErr.auto(t));
                                                }
                                            }
                                        });
                                if (dimResult.isOk()) {
                                    UtilWDYPPM.scale_cropCenter(dimResult.get(), imageArea);
                                } else {
                                    LoggerFactory.getLogger(PostcardEditor.class).info("failed to wrap image", dimResult.getErr().asException());
                                }
                            } catch (Throwable t) {
                                LoggerFactory.getLogger(PostcardEditor.class).info("image uri is broken, continuing without image", t);
                                imageArea.setImage(null);
                            }
                        }
                        pos++;
                    }
                }
            }


        }

        // empty right foreground
        resetForegroundMasks();

        // empty stamp background
        resetStampBackground();


        // empty stamp image
        Rect dAreaStampInner = prodParam.getAreaStampInner();

        // The stamp image fills the manual's inner stamp rectangle; every fixed flag is set, so
        // the user can only swap its content.
        Area stampImage = ppm.addArea(GroupId.AddressSide, SubGroupId.USER_FOREGROUND(), AreaType.Image);
        stampImage.setLeft(dAreaStampInner.getLeft());
        stampImage.setWidth(dAreaStampInner.getWidth());
        stampImage.setTop(dAreaStampInner.getTop());
        stampImage.setHeight(dAreaStampInner.getHeight());

        stampImage.getMarkerHelper().setFixedRemovalContent(true);
        stampImage.getMarkerHelper().setFixedContentSwappable(true);
        stampImage.getMarkerHelper().setFixedRotation(true);
        stampImage.getMarkerHelper().setFixedTopLeft(true);
        stampImage.getMarkerHelper().setFixedWidthHeight(true);
        stampImage.getMarkerHelper().setFixedZ(true);
        stampImage.getMarkerHelper().setFixedRemovalArea(true);
        // The rename must come before setStampDefaultImage, which finds the stamp area by this
        // uid.
        ppm.changeId(stampImage.getId(), UID.STAMP_USERAREA);
        setStampDefaultImage();


        // This plane is built straight from the manual's SinglePageCut rectangle and positions the
        // artwork below.
        de.brilaro.cewe.wdyppm.v1.Plane pPage2 = new de.brilaro.cewe.wdyppm.v1.Plane(getDPlaneByType(prodParam.getPlanes(), PlaneType.SinglePageCut).asRectF());


        // add artwork address area
        {
            // The artwork fills the page height and keeps its aspect ratio; for example, an image
            // of 500 by 1000 on a 1480 high page gets width 740 and is right-aligned at the
            // inset's right edge minus 740.
            Area artwork = this.ppm.addArea(GroupId.AddressSide, SubGroupId.NOUSER_6, AreaType.Image);
            Id artworkId = DS.get(getCWResources().getResources(), Path.create("raw", "artwork_postcard_fpc52.png")).get().get(DTId.class).get();
            Dimension dimension = DS.read(getCWResources().getResources(), artworkId, input -> {
                return Result.ok(ImageDecoder.decodeInfo(input).getRotatedSize());
            }).get();


            artwork.setTop(pPage2.getInset().getTop());
            artwork.setHeight(pPage2.getHeight());
            artwork.setWidth((float) dimension.getWidth() / (float) dimension.getHeight() * (float) artwork.getHeight());

            artwork.setLeft(pPage2.getInset().getRight() - artwork.getWidth());

            artwork.getAbstraction(AreaImage.class).setImage(artworkId);
            artwork.getMarkerHelper().setFixedRemovalContent(true);
            artwork.getMarkerHelper().setFixedRotation(true);
            artwork.getMarkerHelper().setFixedTopLeft(true);
            artwork.getMarkerHelper().setFixedWidthHeight(true);
            artwork.getMarkerHelper().setFixedZ(true);

            // The image is stretched to the area with false as the flag, unlike the white masks,
            // which pass true.
            UtilWDYPPM.scale_stretch(dimension, artwork.getAbstraction(AreaImage.class), false);
            ppm.changeId(artwork.getId(), UID.ARTWORK_POSTCARD_ADDRESSSIDE_BACKGROUND);
        }


        // address area with a placeholder address
        {
            // The address area uses the manual's address rectangle; its content may be removed,
            // but the area itself is fixed in place, size, rotation and z order.
            Rect dAreaAddress = prodParam.getAreaAddress();
            Area artworkAddress = this.ppm.addArea(GroupId.AddressSide, SubGroupId.USER_FOREGROUND(), AreaType.HtmlWithAddress);
            artworkAddress.setLeft(dAreaAddress.getLeft());
            artworkAddress.setWidth(dAreaAddress.getWidth());
            artworkAddress.setTop(dAreaAddress.getTop());
            artworkAddress.setHeight(dAreaAddress.getHeight());

            artworkAddress.getMarkerHelper().setFixedRemovalContent(false);
            artworkAddress.getMarkerHelper().setFixedContentSwappable(true);
            artworkAddress.getMarkerHelper().setFixedRemovalArea(true);
            artworkAddress.getMarkerHelper().setFixedRotation(true);
            artworkAddress.getMarkerHelper().setFixedTopLeft(true);
            artworkAddress.getMarkerHelper().setFixedWidthHeight(true);
            artworkAddress.getMarkerHelper().setFixedZ(true);
            try {
                // An interrupt during the sample address lookup restores the thread's interrupt
                // flag and goes on without an address; the placeholder flag is still set below.
                artworkAddress.getAbstraction(AreaHtmlWithAddress.class).setAddress(getAddressExample(this.resources), PostcardMarkupGenerator.getPostcardMarkup(getCWResources()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            ppm.changeId(artworkAddress.getId(), UID.ARTWORK_ADDRESS);

            artworkAddress.getAbstraction(AreaHtmlWithAddress.class).setPlaceholderAddress(true);

        }

    }

    /**
     * Builds a new postcard from explicit layout ids, then applies the given texts, images and
     * optional backgrounds.
     */
    private void initEmpty(String frontLayoutString, String backLayoutString, String frontBackgroundId, String backBackgroundId, String[] frontTexts, String[] backTexts, String[] frontImages, String[] backImages) throws EntityNotFoundException, IOException {


        this.ppm.addGroup(GroupId.ImageSide);
        for (SubGroupId sgid : SubGroupId.values()) {
            this.ppm.addSubGroup(GroupId.ImageSide, sgid);
        }
        this.ppm.addGroup(GroupId.AddressSide);
        for (SubGroupId sgid : SubGroupId.values()) {
            this.ppm.addSubGroup(GroupId.AddressSide, sgid);
        }


        updatePlaneDefinitions();

        // find the requested layouts
        Layout frontLayout = prodParam.getLayouts().get(0);
        Layout backLayout = null;

        // Front starts as the first listed layout and back as the first AddressSide layout; a
        // layout whose id matches replaces it, and with duplicate ids the last match wins.
        for (Layout layout : prodParam.getLayouts()) {
            if (layout.getGroupId().equals(GroupId.ImageSide.name())) {
                if (frontLayout == null || layout.getLayoutId().equals(frontLayoutString)) {
                    frontLayout = layout;
                }
            }
            if (layout.getGroupId().equals(GroupId.AddressSide.name())) {
                if (backLayout == null || layout.getLayoutId().equals(backLayoutString)) {
                    backLayout = layout;
                }
            }
        }
        applyLayoutData(frontLayout, backLayout, frontTexts, backTexts, frontImages, backImages);
        // Backgrounds are set after the layout is applied; each id is parsed, and get() throws if
        // the string is not a valid id.
        if (frontBackgroundId != null) setProductionBackground(GroupId.ImageSide, Id.parse(frontBackgroundId).get(), BackgroundRotation.R0);
        if (backBackgroundId != null) setProductionBackground(GroupId.AddressSide, Id.parse(backBackgroundId).get(), BackgroundRotation.R0);
    }

    /**
     * The matrix hook handed to UtilEditor.setTemplate for new postcards; its resetMatrix leaves
     * each area as the template made it.
     */
    public static class EmptyPostcardOperations implements UtilEditor.MatrixOperations {

        private ImgDimProvider mImageDimProvider;

        public EmptyPostcardOperations(ImgDimProvider imageDimProvider) {
            this.mImageDimProvider = imageDimProvider;
        }

        /**
         * Does nothing, so setTemplate's matrix reset leaves area transforms unchanged.
         */
        @Override
        public void resetMatrix(Area sarea) {
        }
    }

    /**
     * Always applies the postcard text style: Palmer, 12 pt, color 0xFF00387D, top left. Null content is
     * written as a single space.
     */
    public static void applyPostcardStyleText(AreaHtml html, String content) {
        // The Palmer family must exist in the Skia font manager before the style is applied.
        IHtmlTextEditorPPM editor = IHtmlTextEditorPPM.editHTML(html);
        ITypeface f = SkiaGraphics.getInstance().getFontManager().getFontFamily("Palmer").getTypeface(FontStyle.Weight.NORMAL_WEIGHT, FontStyle.Slant.UPRIGHT_SLANT);

        if (content != null) {
            editor.setText(content);
        } else {
            // Null content is written as a single space rather than as empty text.
            editor.setText(" ");
        }

        editor.setTextSize(12, Unit.POINT);
        int col = 0xFF00387D;
        editor.setColor(col);
        editor.setFont(f);
        editor.setAlignment(BlockElement.InlineElementLayouter.Mode.TOP_LEFT);

        // Invalidation comes after every setter so the area shows the final style.
        editor.invalidate();
    }

    /**
     * Fills the stamp background area with content. If some exists, its removed
     */
    public void resetStampBackground() throws IOException {
        // An existing stamp background is removed so only one area ever carries this uid.
        if (ppm.hasArea(UID.STAMP_BACKGROUND)) {
            ppm.removeArea(UID.STAMP_BACKGROUND);
        }

        // background stamp
        Rect dAreaStampOuter = prodParam.getAreaStampOuter();
        // The stamp background uses the manual's outer stamp rectangle on the address side, in the
        // ARTWORK_FOREGROUND subgroup.
        Area area = ppm.addArea(GroupId.AddressSide, SubGroupId.ARTWORK_FOREGROUND(), AreaType.Image);
        area.setLeft(dAreaStampOuter.getLeft());
        area.setWidth(dAreaStampOuter.getWidth());
        area.setTop(dAreaStampOuter.getTop());
        area.setHeight(dAreaStampOuter.getHeight());

        // The raw entry is fetched once, and its id serves both the image and the size read.
        DTO stampPng = DS.get(getCWResources().getResources(), Path.create("raw", "fpc52_stamp.png")).get();

        area.getAbstraction(AreaImage.class).setImage(stampPng.get(DTId.class).get());

        // The decoded rotated size drives scale_stretch with false, matching the artwork.
        UtilWDYPPM.scale_stretch(DS.read(getCWResources().getResources(), stampPng.get(DTId.class).get(), stream -> {
            return Result.ok(ImageDecoder.decodeInfo(stream).getRotatedSize());
        }).get(), area.getAbstraction(AreaImage.class), false);

        area.getMarkerHelper().setFixedRemovalContent(true);
        area.getMarkerHelper().setFixedRotation(true);
        area.getMarkerHelper().setFixedTopLeft(true);
        area.getMarkerHelper().setFixedWidthHeight(true);
        area.getMarkerHelper().setFixedZ(true);
        area.getMarkerHelper().setFixedContentSwappable(true);
        area.getMarkerHelper().setFixedRemovalArea(true);
        // The area is renamed last, after all fixed flags are set, so lookups by the stamp
        // background uid find it.
        ppm.changeId(area.getId(), UID.STAMP_BACKGROUND);
    }

    /**
     * Recreates two white, solid keep-out masks from one raw image and sets the address side's
     * Spawn plane. The first covers the right page inset, the second the reserved rectangle, both
     * widened by the bleed offset.
     */
    public void resetForegroundMasks() throws IOException {
        if (this.ppm.hasArea(UID_RIGHT_FOREGROUND)) {
            this.ppm.removeArea(UID_RIGHT_FOREGROUND);
        }
        if (this.ppm.hasArea(UID_RESERVED)) {
            this.ppm.removeArea(UID_RESERVED);
        }

        final RectF pPage = this.ppm.getPlaneBounds(null, PlaneType.SinglePageBleed);
        // right foreground artwork
        Area artworkFilter = null;
        RectF planeAddressInset = this.ppm.getPlane(null, PlaneType.RightPageCut).getInset().asRectF();
        // white image shared by both masks
        Id rawid;
        Dimension dimension;
        {
            artworkFilter = this.ppm.addArea(GroupId.AddressSide, SubGroupId.ARTWORK_FOREGROUND(), UID_RIGHT_FOREGROUND, AreaType.Image);
            artworkFilter.setLeft(planeAddressInset.left);
            // The bleed bounds start left of and above the cut, so subtracting their left and top
            // grows the mask. For example, with a bleed starting at -30, -30 the width gains 30,
            // the top moves up 30 and the height gains 60.
            artworkFilter.setWidth(planeAddressInset.width() - pPage.left);
            artworkFilter.setTop(planeAddressInset.top + pPage.top);
            artworkFilter.setHeight(planeAddressInset.height() + -pPage.top * 2);
            // The same white image id and size are reused for the second mask.
            rawid = DS.get(getCWResources().getResources(), Path.create("raw", "white.png")).get().get(DTId.class).get();
            dimension = DS.read(getCWResources().getResources(), rawid, input -> {
                return Result.ok(ImageDecoder.decodeInfo(input).getRotatedSize());
            }).get();
            artworkFilter.getAbstraction(AreaImage.class).setImage(rawid);
            UtilWDYPPM.scale_stretch(dimension, artworkFilter.getAbstraction(AreaImage.class), true);
            artworkFilter.getMarkerHelper().setFixedRemovalContent(true);
            artworkFilter.getMarkerHelper().setFixedRotation(true);
            artworkFilter.getMarkerHelper().setFixedTopLeft(true);
            artworkFilter.getMarkerHelper().setFixedWidthHeight(true);
            artworkFilter.getMarkerHelper().setFixedZ(true);
            artworkFilter.getMarkerHelper().setKeepOutZone(true);
            artworkFilter.getMarkerHelper().setIsSolid(true);
        }

        // reserved backpart white
        {
            Rect dAreaReservedDPost = prodParam.getAreaReservedDPost();
            Area artworkFilter2 = this.ppm.addArea(GroupId.AddressSide, SubGroupId.ARTWORK_FOREGROUND(), UID_RESERVED, AreaType.Image);
            // The reserved mask shifts left by the bleed offset and grows by it in width and
            // height; with a bleed left of -30 it starts 30 further left and is 30 wider and
            // taller.
            artworkFilter2.setLeft(dAreaReservedDPost.getLeft() + pPage.left);
            artworkFilter2.setWidth(dAreaReservedDPost.getWidth() - pPage.left);
            artworkFilter2.setTop(dAreaReservedDPost.getTop());
            artworkFilter2.setHeight(dAreaReservedDPost.getHeight() - pPage.left);
            artworkFilter2.getAbstraction(AreaImage.class).setImage(rawid);
            UtilWDYPPM.scale_stretch(dimension, artworkFilter2.getAbstraction(AreaImage.class), true);
            artworkFilter2.getMarkerHelper().setFixedRemovalContent(true);
            artworkFilter2.getMarkerHelper().setFixedRotation(true);
            artworkFilter2.getMarkerHelper().setFixedTopLeft(true);
            artworkFilter2.getMarkerHelper().setFixedWidthHeight(true);
            artworkFilter2.getMarkerHelper().setFixedZ(true);
            artworkFilter2.getMarkerHelper().setKeepOutZone(true);
            artworkFilter2.getMarkerHelper().setIsSolid(true);
        }

        final RectF pPage2 = this.ppm.getPlaneBounds(null, PlaneType.SinglePageCut);
        // The Spawn plane runs from the cut page's top-left to the right page inset's left edge
        // and the reserved rectangle's top; for example, cut at 0,0 with inset left 1480 and
        // reserved top 900 gives 0,0 to 1480,900.
        de.brilaro.cewe.wdyppm.v1.Plane pspawn = new de.brilaro.cewe.wdyppm.v1.Plane(new RectF(pPage2.left, pPage2.top, planeAddressInset.left, prodParam.getAreaReservedDPost().getTop()));
        ppm.putPlane(GroupId.AddressSide, PlaneType.Spawn, pspawn);

    }

    /**
     * Builds a sample address from the POSTCARD address layout for the locale's country and the
     * service provider's key account. Each layout field that has a mapping with a model accessor
     * receives its sample value; fields without one are skipped. The ISO country is the locale
     * country in upper case.
     */
    public static Address getAddressExample(CWResources resources) throws EntityNotFoundException, IOException, InterruptedException {
        Address addr = new Address();
        de.brilaro.cewe.resources.address_layouts.xml.Layout layout = resources.getAddressLayoutProvider().getAddressLayout(AddressLayoutProvider.LayoutType.POSTCARD, resources.getLocale().getCountry(), resources.getServiceProvider().getKeyaccount());

        AddressFieldMappings addressFieldMappings = AddressFieldMappings.get();
        for (Field field : layout.getFields()) {
            AddressFieldMappings.Mapping mapping = addressFieldMappings.getMappingByLayoutField(field.getName());
            if (mapping != null) {
                if (mapping.ppmAccessor != null) {
                    try {
                        mapping.ppmAccessor.set(addr, field.getSampleValue());
                    } catch (IllegalAccessException e) {
                        // Reflection access errors become an unchecked RuntimeException.
                        throw new RuntimeException(e);
                    }
                }

            }
        }
        addr.setIsoCountry(resources.getLocale().getCountry().toUpperCase());

        return addr;
    }

    public void setAddress(Address address) {
        // The address area must already exist under its uid, so a layout must have run first.
        AreaHtmlWithAddress addressArea = ppm.getArea(UID.ARTWORK_ADDRESS).getAbstraction(AreaHtmlWithAddress.class);
        // A null address means a sample address is used and marked as a placeholder; a real
        // address clears the placeholder flag.
        if (address == null) {
            try {
                address = getAddressExample(this.resources);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the exception is wrapped, so callers can
                // still see the interrupt.
                Thread.currentThread().interrupt();
                throw new PostcardEditorException(e);
            } catch (Exception e) {
                throw new PostcardEditorException(e);
            }
            address.setIsoCountry(getCWResources().getLocale().getCountry().toUpperCase());
            addressArea.setAddress(address, PostcardMarkupGenerator.getPostcardMarkup(getCWResources()));
            addressArea.setPlaceholderAddress(true);
        } else {
            addressArea.setAddress(address, PostcardMarkupGenerator.getPostcardMarkup(getCWResources()));
            addressArea.setPlaceholderAddress(false);
        }
        addressArea.setAddress(address, PostcardMarkupGenerator.getPostcardMarkup(getCWResources()));
    }


    private CWResources getCWResources() {
        return resources;
    }

    public ProjectDocumentPostcard getDocument() {
        return ppm;
    }

    public ConstructionManualDirectPostcard getConstructionManual() {
        return prodParam;
    }

    public CWResources getResources() {
        return resources;
    }

    /**
     * Iteration follows getGroups, so groups come in logical page order.
     */
    @Override
    public Iterator<Group> iterator() {
        return getGroups().iterator();
    }

    public List<Group> getGroups() {
        // The document's groups are copied and then sorted, so the model's own list keeps its
        // order; the comparator subtracts logical page numbers, lowest first.
        List<Group> groups = new ArrayList<Group>(this.ppm.getGroups());
        Collections.sort(groups, new Comparator<Group>() {
            @Override
            public int compare(Group o1, Group o2) {
                return o1.getId().getLogicalPageNumber() - o2.getId().getLogicalPageNumber();
            }
        });
        return groups;
    }

    /**
     * Returns the first manual plane whose id maps to the given type, searching the list in order.
     */
    private Plane getDPlaneByType(List<Plane> planes, PlaneType planeType) {
        for (Plane p : planes) {
            if (PlaneType.fromString(p.getPlaneId()) == planeType) {
                return p;
            }
        }
        // A missing type ends the search with an unchecked exception instead of returning null.
        throw new RuntimeException("unkown type in defs " + planeType);
    }

    @Override
    public void setModel(ProjectDocumentPostcard model) {
        this.ppm = model;
    }

    /**
     * Unchecked, so the factory and editing methods can wrap checked failures without declaring
     * them.
     */
    public static class PostcardEditorException extends RuntimeException {

        private static final long serialVersionUID = 844194744045804838L;

        public PostcardEditorException() {
        }

        public PostcardEditorException(String message, Throwable cause) {
            super(message, cause);
        }

        public PostcardEditorException(String message) {
            super(message);
        }

        public PostcardEditorException(Throwable cause) {
            super(cause);
        }
    }

}
