/*
 * Lists the cover choices for a photobook format on a paper, as value objects. Each choice carries
 * the cover article's id, a size drawable, a title string and a formatted base price.
 * getValidValues joins two sources: the article provider's map from cover to article id, and the
 * covers that ViewCoverResourceProviderPhotobook offers for these settings. The result keeps the
 * order of the second source. Two choices are equal when their article ids match.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook;

import de.brilaro.cewe.applib.core.ui.Asterisks;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.task.assistent.AbsUISAssistent;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib_book.utils.UtilPhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.resources.ArticleCover;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * A cover choice for a photobook format and paper: the article that the three choices make, with
 * its image, title and base price.
 */
public class BookCover {
    /**
     * The article id comes from the provider's cover map, and equals and hashCode depend only on
     * it.
     */
    private final ArticleCover mArticleCover;
    private final int mArticleId;
    private final int mImageRes;
    private final String mTitle;
    private final String mPrice;

    BookCover(ArticleCover articleCover, int articleId, int imageRes, String title, String price) {
        mArticleCover = articleCover;
        mArticleId = articleId;
        mImageRes = imageRes;
        mTitle = title;
        mPrice = price;
    }

    /** The covers of the format on the paper, in the order of the cover resources. */
    public static List<BookCover> getValidValues(ViewContext viewContext, BookFormat format, BookPaper paper) {
        List<BookCover> covers = new ArrayList<>();
        Map<ArticleCover, Integer> articles;
        try {
            // The article provider maps each cover of this category and paper to its article id.
            articles = viewContext.getArticleProvider().getCovers(format.getArticleCategory(), paper.getArticlePaper());
        } catch (EntityNotFoundException e) {
            // When the provider knows no covers for the category and paper, a warning is logged
            // and the empty list is returned, so callers get no choices rather than an exception.
            LoggerFactory.getLogger(BookCover.class).warn("no covers for " + format.getArticleCategory(), e);
            return covers;
        }
        // The settings name the format's category and meta group plus the paper, so the resource
        // provider offers the covers of exactly this format on this paper.
        InfoAssistent settings = new InfoAssistent(format.getArticleCategory(), format.getMetaGroup());
        settings.setPaper(paper.getArticlePaper());
        for (AbsUISAssistent.AssistentItem item : new ViewCoverResourceProviderPhotobook().getCovers(viewContext.getContext(),
                viewContext.getArticleProvider(), settings)) {
            // The item id must be the name of an ArticleCover constant, because Enum.valueOf
            // throws IllegalArgumentException for any other string.
            ArticleCover cover = ArticleCover.valueOf(item.getId());
            // Every cover the resource provider returns must be a key of the articles map, since
            // the Integer is unboxed into an int. The price is the item's money, formatted with
            // the first asterisk level.
            covers.add(new BookCover(cover, articles.get(cover),
                    UtilPhotobook.getSizeDrawableResId(format.getArticleCategory(), cover),
                    viewContext.getContext().getString(ViewCoverResourceProviderPhotobook.getCoverString(cover)),
                    Formatter.formatMoneyOf(viewContext.getContext(), item.getMoney(), Asterisks.LEVEL_ONE)));
        }
        return covers;
    }

    public ArticleCover getArticleCover() {
        return mArticleCover;
    }

    public int getArticleId() {
        return mArticleId;
    }

    public int getImageRes() {
        return mImageRes;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }

    @Override
    public boolean equals(Object o) {
        // Title, image and price play no part, so two choices of one article are equal, for
        // example the same cover read again with a different price text.
        return o instanceof BookCover && ((BookCover) o).mArticleId == mArticleId;
    }

    @Override
    public int hashCode() {
        // The article id is the hash, which matches equals since both use only mArticleId.
        return mArticleId;
    }
}
