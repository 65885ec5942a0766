/*
 * Holds the product assistant's choices as one mutable value that can be written two ways: the
 * @Attribute and @TextList annotations let the XML serializer write it, and writeToParcel with the
 * private Parcel constructor and CREATOR send it through an Android Parcel. The two parcel methods
 * must write and read the same fields in the same order: enums as their names, photo lists as a
 * count (-1 for null) followed by each Id's JSON, and the boolean as an int.
 * updatePhotobookPageSettings fills the page fields from the article's construction manual and
 * article data, so the article id has to be set before it is called. equals and hashCode compare
 * every field except defaultPhotosPerPage and the listener.
 */
package de.brilaro.cewe.applib.core.ui.task.assistent.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleCover;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.TextList;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import std.datasource.abstractions.dao.Id;

/**
 * What the product assistant (the steps from the product choice to a generated project) has
 * gathered so far: the article with its category, cover, paper and refinement, the design style
 * (photobooks) or design element (calendars), the chosen photos and the page settings. It travels
 * between the assistant's UI states in their saved bundles (XML) and between activities (parcel).
 */
@Root(name = "infoAssistent")
public class InfoAssistent implements Parcelable {

    /**
     * Called when the assistant has finished and the project is created.
     */
    public interface OnFinishedAssistant {
        void onFinish(Context context);
    }

    /**
     * Id of the chosen article, 0 until set; updatePhotobookPageSettings looks up the construction
     * manual and the article by it.
     */
    @Attribute
    private int idArticle;
    /**
     * Set only together with metaGroup, by the two-argument constructor or setCategory; neither
     * has a setter of its own.
     */
    @Attribute
    private ArticleCategory category;
    @Attribute
    private ArticleCategory metaGroup;
    /**
     * Cover and paper are compared with == in equals and go through the parcel by constant name,
     * so null stays null.
     */
    @Attribute
    private ArticleCover cover;
    @Attribute
    private ArticlePaper paper;
    @Attribute
    private String style;
    @Attribute
    private int refinementId;
    /**
     * Starts at NONE rather than null, but the setter or a parcel holding null can still make it
     * null.
     */
    @Attribute
    private RefinementType refinementType = RefinementType.NONE;
    /**
     * Starts empty, not null; the setter stores the caller's list itself, while the copy
     * constructor makes its own list.
     */
    @TextList(entry = "photo")
    private List<Id> selectedPhotos = new ArrayList<>();
    /**
     * Starts null, unlike selectedPhotos; writeIds marks null with a count of -1, so it comes back
     * null from a parcel.
     */
    @TextList(entry = "coverPhoto")
    private List<Id> coverPhotos;
    /** -1 until a page count is chosen (a price then counts no additional pages). */
    @Attribute
    private int numTotalPages = -1;
    /**
     * Stays 0 until updatePhotobookPageSettings or the setter fills it.
     */
    @Attribute
    private int maxPhotosPerPage;
    private float defaultPhotosPerPage = 1f;
    @Attribute
    private boolean emptyPages;
    @Attribute
    private String title;
    @Attribute
    private String name;
    @Attribute
    private String designElementId;
    @Attribute
    private String designElementStyleSheet;
    @Attribute
    private String customDefaultStyle;

    /**
     * Has no setter in this class and is not written to the parcel, so only the copy constructor
     * passes it on; equals and hashCode leave it out.
     */
    private OnFinishedAssistant listenerOnFinishedAssistant;

    /**
     * Leaves the field defaults: refinementType NONE, an empty selected photo list, numTotalPages
     * -1 and a default of 1 photo per page.
     */
    public InfoAssistent() {
    }

    /**
     * Every other field keeps the same defaults as the no-argument constructor.
     */
    public InfoAssistent(ArticleCategory category, ArticleCategory metaGroup) {
        this.category = category;
        this.metaGroup = metaGroup;
    }

    /**
     * Copies every value; the photo lists are copied too, so the copy's lists can be changed
     * alone. A null source gives an empty assistant.
     */
    public InfoAssistent(InfoAssistent source) {
        // Returning early keeps the field defaults, so the result matches new InfoAssistent().
        if (source == null) {
            return;
        }
        idArticle = source.idArticle;
        category = source.category;
        metaGroup = source.metaGroup;
        cover = source.cover;
        paper = source.paper;
        style = source.style;
        refinementId = source.refinementId;
        refinementType = source.refinementType;
        // A null list stays null; otherwise the new ArrayList gives the copy its own list, while
        // the Id elements in it are shared.
        selectedPhotos = source.selectedPhotos == null ? null : new ArrayList<>(source.selectedPhotos);
        coverPhotos = source.coverPhotos == null ? null : new ArrayList<>(source.coverPhotos);
        numTotalPages = source.numTotalPages;
        maxPhotosPerPage = source.maxPhotosPerPage;
        defaultPhotosPerPage = source.defaultPhotosPerPage;
        emptyPages = source.emptyPages;
        title = source.title;
        name = source.name;
        designElementId = source.designElementId;
        designElementStyleSheet = source.designElementStyleSheet;
        customDefaultStyle = source.customDefaultStyle;
        // Both assistants end up with the same listener object.
        listenerOnFinishedAssistant = source.listenerOnFinishedAssistant;
    }

    /**
     * Reads the photobook's page settings from the article and its construction manual: the
     * maximum number of photos per page and, when pagesInRange is set, a page count within the
     * article's range (a count that was not chosen yet becomes the article's minimum).
     */
    public void updatePhotobookPageSettings(Context context, boolean pagesInRange) throws EntityNotFoundException, InterruptedException {
        CWResources resources = AbsApplicationCewe.getCeweResources(context);
        // Both per-page values come from the photobook construction manual of idArticle; the
        // maximum is cast to int, so any fraction is dropped.
        maxPhotosPerPage = (int) resources.getConstructionManualsProvider().getConstructionManualPhotobook(idArticle)
                .getDesign().getAssistent().getImagesPerPage().getMaxImages();
        defaultPhotosPerPage = resources.getConstructionManualsProvider().getConstructionManualPhotobook(idArticle)
                .getDesign().getAssistent().getImagesPerPage().getDefaultImages();
        // Without pagesInRange the page count is left as it is.
        if (pagesInRange) {
            Article article = resources.getArticleProvider().getArticleById(idArticle);
            // A missing minimum or maximum falls back to the current count, so that side sets no
            // limit.
            int min = article.getMinPages() != null ? article.getMinPages() : numTotalPages;
            int max = article.getMaxPages() != null ? article.getMaxPages() : Math.max(min, numTotalPages);
            // Clamps into [min, max], with min winning if it exceeds max; with minPages 24 and
            // maxPages 200, a count of -1 becomes max(24, min(200, -1)) = 24 and 250 becomes 200,
            // and with both bounds null the count is kept.
            numTotalPages = Math.max(min, Math.min(max, numTotalPages));
        }
    }

    /**
     * Same as passing false: only the photos-per-page values are refreshed.
     */
    public void updatePhotobookPageSettings(Context context) throws EntityNotFoundException, InterruptedException {
        updatePhotobookPageSettings(context, false);
    }

    public int getIdArticle() {
        return idArticle;
    }

    public void setIdArticle(int idArticle) {
        this.idArticle = idArticle;
    }

    public ArticleCategory getCategory() {
        return category;
    }

    public void setCategory(ArticleCategory category, ArticleCategory metaGroup) {
        this.category = category;
        this.metaGroup = metaGroup;
    }

    /**
     * The size meta category of the article (the group of sizes the category belongs to).
     */
    public ArticleCategory getMetaGroup() {
        return metaGroup;
    }

    public ArticleCover getCover() {
        return cover;
    }

    public void setCover(ArticleCover cover) {
        this.cover = cover;
    }

    public ArticlePaper getPaper() {
        return paper;
    }

    public void setPaper(ArticlePaper paper) {
        this.paper = paper;
    }

    /**
     * The design style of a photobook (its production id).
     */
    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public int getRefinementId() {
        return refinementId;
    }

    public void setRefinementId(int refinementId) {
        this.refinementId = refinementId;
    }

    public RefinementType getRefinementType() {
        return refinementType;
    }

    public void setRefinementType(RefinementType refinementType) {
        this.refinementType = refinementType;
    }

    /**
     * Returns the stored list itself, so changes made through it change this assistant and its
     * equality.
     */
    public List<Id> getSelectedPhotos() {
        return selectedPhotos;
    }

    public void setSelectedPhotos(List<Id> selectedPhotos) {
        this.selectedPhotos = selectedPhotos;
    }

    /**
     * The photos proposed for the cover, or null when there is no proposal.
     */
    public List<Id> getCoverPhotos() {
        return coverPhotos;
    }

    public void setCoverPhotos(List<Id> coverPhotos) {
        this.coverPhotos = coverPhotos;
    }

    public int getNumTotalPages() {
        return numTotalPages;
    }

    public void setNumTotalPages(int numTotalPages) {
        this.numTotalPages = numTotalPages;
    }

    public int getMaxPhotosPerPage() {
        return maxPhotosPerPage;
    }

    /** Photos per page that the article suggests, for the page count suggestion. */
    public float getDefaultPhotosPerPage() {
        return defaultPhotosPerPage;
    }

    public void setMaxPhotosPerPage(int maxPhotosPerPage) {
        this.maxPhotosPerPage = maxPhotosPerPage;
    }

    /**
     * Whether the project is generated without photos.
     */
    public boolean getEmptyPages() {
        return emptyPages;
    }

    public void setEmptyPages(boolean emptyPages) {
        this.emptyPages = emptyPages;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesignElementId() {
        return designElementId;
    }

    public void setDesignElementId(String designElementId) {
        this.designElementId = designElementId;
    }

    /**
     * The stylesheet (colour scheme) chosen for the design element, or null for its default.
     */
    public String getDesignElementStyleSheet() {
        return designElementStyleSheet;
    }

    public void setDesignElementStyleSheet(String designElementStyleSheet) {
        this.designElementStyleSheet = designElementStyleSheet;
    }

    public String getCustomDefaultStyle() {
        return customDefaultStyle;
    }

    public void setCustomDefaultStyle(String customDefaultStyle) {
        this.customDefaultStyle = customDefaultStyle;
    }

    public OnFinishedAssistant getListenerOnFinishedAssistant() {
        return listenerOnFinishedAssistant;
    }

    /**
     * Enums are compared with == and lists by element equality; because defaultPhotosPerPage and
     * the listener are left out, two assistants that differ only there are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InfoAssistent)) return false;
        InfoAssistent that = (InfoAssistent) o;
        return idArticle == that.idArticle && refinementId == that.refinementId
                && numTotalPages == that.numTotalPages && maxPhotosPerPage == that.maxPhotosPerPage
                && emptyPages == that.emptyPages && category == that.category && metaGroup == that.metaGroup
                && cover == that.cover && paper == that.paper && refinementType == that.refinementType
                && Objects.equals(style, that.style) && Objects.equals(selectedPhotos, that.selectedPhotos)
                && Objects.equals(coverPhotos, that.coverPhotos) && Objects.equals(title, that.title)
                && Objects.equals(name, that.name) && Objects.equals(designElementId, that.designElementId)
                && Objects.equals(designElementStyleSheet, that.designElementStyleSheet)
                && Objects.equals(customDefaultStyle, that.customDefaultStyle);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal assistants hash alike.
        return Objects.hash(idArticle, category, metaGroup, cover, paper, style, refinementId, refinementType,
                selectedPhotos, coverPhotos, numTotalPages, maxPhotosPerPage, emptyPages, title, name,
                designElementId, designElementStyleSheet, customDefaultStyle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly; a new field has to be added at the
        // same position in both.
        dest.writeInt(idArticle);
        writeEnum(dest, category);
        writeEnum(dest, metaGroup);
        writeEnum(dest, cover);
        writeEnum(dest, paper);
        dest.writeString(style);
        dest.writeInt(refinementId);
        writeEnum(dest, refinementType);
        writeIds(dest, selectedPhotos);
        writeIds(dest, coverPhotos);
        dest.writeInt(numTotalPages);
        dest.writeInt(maxPhotosPerPage);
        dest.writeFloat(defaultPhotosPerPage);
        dest.writeInt(emptyPages ? 1 : 0);
        dest.writeString(title);
        dest.writeString(name);
        dest.writeString(designElementId);
        dest.writeString(designElementStyleSheet);
        dest.writeString(customDefaultStyle);
    }

    /**
     * Reads back in the order writeToParcel wrote; the listener is not in the parcel, so it stays
     * null here.
     */
    private InfoAssistent(Parcel in) {
        idArticle = in.readInt();
        category = readEnum(in, ArticleCategory.class);
        metaGroup = readEnum(in, ArticleCategory.class);
        cover = readEnum(in, ArticleCover.class);
        paper = readEnum(in, ArticlePaper.class);
        style = in.readString();
        refinementId = in.readInt();
        refinementType = readEnum(in, RefinementType.class);
        selectedPhotos = readIds(in);
        coverPhotos = readIds(in);
        numTotalPages = in.readInt();
        maxPhotosPerPage = in.readInt();
        defaultPhotosPerPage = in.readFloat();
        emptyPages = in.readInt() != 0;
        title = in.readString();
        name = in.readString();
        designElementId = in.readString();
        designElementStyleSheet = in.readString();
        customDefaultStyle = in.readString();
    }

    /**
     * Writes the constant's name or null; readEnum turns it back with Enum.valueOf, which throws
     * IllegalArgumentException for a name the enum lacks.
     */
    private static void writeEnum(Parcel dest, Enum<?> value) {
        dest.writeString(value == null ? null : value.name());
    }

    private static <E extends Enum<E>> E readEnum(Parcel in, Class<E> type) {
        String name = in.readString();
        return name == null ? null : Enum.valueOf(type, name);
    }

    /**
     * Writes -1 for a null list, otherwise the size followed by each Id's toJson string; an empty
     * list writes 0 and reads back as an empty list.
     */
    private static void writeIds(Parcel dest, List<Id> ids) {
        if (ids == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(ids.size());
        for (Id id : ids) {
            dest.writeString(id.toJson());
        }
    }

    /**
     * A negative count gives null; otherwise each string is turned back into an Id by Id.parse and
     * get().
     */
    private static List<Id> readIds(Parcel in) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        List<Id> ids = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            ids.add(Id.parse(in.readString()).get());
        }
        return ids;
    }

    /**
     * Android rebuilds instances from a parcel through CREATOR, which calls the private Parcel
     * constructor.
     */
    public static final Creator<InfoAssistent> CREATOR = new Creator<InfoAssistent>() {
        @Override
        public InfoAssistent createFromParcel(Parcel in) {
            return new InfoAssistent(in);
        }

        @Override
        public InfoAssistent[] newArray(int size) {
            return new InfoAssistent[size];
        }
    };
}
