package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook;

import de.brilaro.cewe.applib_book.utils.UtilPhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleCover;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.Interrupt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * A photobook format of the start screen: one photobook size category (mini, panorama, square,
 * large, XL) with the size group (portrait, landscape, square) of its articles.
 */
public class BookFormat {
    /** The sizes in the order the start screen offers them. */
    private static final ArticleCategory[] SIZES = {ArticleCategory.A6Across, ArticleCategory.A5Across,
            ArticleCategory.A4Quadratic, ArticleCategory.A4, ArticleCategory.A4Across, ArticleCategory.XlQuadratic};

    /**
     * What a view keeps to find the format again when it is rebuilt: an enum, as the start screen's
     * views save their reconstruction arguments as enums; one constant per size.
     */
    public enum Config {
        A6_ACROSS(ArticleCategory.A6Across), A5_ACROSS(ArticleCategory.A5Across), A4_QUADRATIC(ArticleCategory.A4Quadratic),
        A4(ArticleCategory.A4), A4_ACROSS(ArticleCategory.A4Across), XL_QUADRATIC(ArticleCategory.XlQuadratic);

        private final ArticleCategory mArticleCategory;

        Config(ArticleCategory articleCategory) {
            mArticleCategory = articleCategory;
        }

        static Config of(ArticleCategory articleCategory) {
            for (Config config : values()) {
                if (config.mArticleCategory == articleCategory) {
                    return config;
                }
            }
            return null;
        }
    }

    private final ViewContext mViewContext;
    private final ArticleCategory mArticleCategory;
    private final ArticleCategory mMetaGroup;
    private final List<Integer> mArticleIds;

    BookFormat(ViewContext viewContext, ArticleCategory articleCategory, ArticleCategory metaGroup, List<Integer> articleIds) {
        mViewContext = viewContext;
        mArticleCategory = articleCategory;
        mMetaGroup = metaGroup;
        mArticleIds = articleIds;
    }

    public ArticleCategory getArticleCategory() {
        return mArticleCategory;
    }

    public ArticleCategory getMetaGroup() {
        return mMetaGroup;
    }

    public Config getConfig() {
        return Config.of(mArticleCategory);
    }

    public String getTitle() {
        return mViewContext.getContext().getString(UtilPhotobook.getSizeNameResId(mArticleCategory));
    }

    public String getSubtitle() {
        return mViewContext.getContext().getString(UtilPhotobook.getResIdSizeDescription(mArticleCategory));
    }

    /** The picture of the format with the first cover that its articles offer. */
    public int getImageRes() {
        ArticleCover cover = ArticleCover.Hard;
        try {
            Map<ArticleCover, Integer> covers = mViewContext.getArticleProvider().getCovers(mArticleCategory);
            if (!covers.isEmpty()) {
                cover = covers.keySet().iterator().next();
            }
        } catch (EntityNotFoundException e) {
            LoggerFactory.getLogger(BookFormat.class).warn("no covers for " + mArticleCategory, e);
        }
        return UtilPhotobook.getSizeDrawableResId(mArticleCategory, cover);
    }

    /** The fewest pages that an article of this format allows; 0 when none is known. */
    public int getMinPages(ArticleProvider articleProvider) {
        int minPages = 0;
        for (int articleId : mArticleIds) {
            try {
                Integer pages = articleProvider.getArticleById(articleId).getMinPages();
                if (pages != null && (minPages == 0 || pages < minPages)) {
                    minPages = pages;
                }
            } catch (EntityNotFoundException e) {
                LoggerFactory.getLogger(BookFormat.class).warn("unknown article " + articleId, e);
            }
        }
        return minPages;
    }

    /** The formats of which the article database holds photobooks. */
    public static List<BookFormat> getValidValues(ViewContext viewContext) {
        ArticleProvider provider = viewContext.getArticleProvider();
        List<Integer> photobooks = provider.getArticles(ArticleCategory.Photobook);
        List<BookFormat> formats = new ArrayList<>();
        for (ArticleCategory size : SIZES) {
            List<Integer> articleIds = new ArrayList<>();
            ArticleCategory metaGroup = null;
            for (int articleId : photobooks) {
                try {
                    List<ArticleCategory> categories = provider.getArticleCategories(articleId);
                    if (categories.contains(size)) {
                        articleIds.add(articleId);
                        for (ArticleCategory c : categories) {
                            if (metaGroup == null && ArticleCategory.isPhotobookSizeMetaCategory(c)) {
                                metaGroup = c;
                            }
                        }
                    }
                } catch (EntityNotFoundException e) {
                    LoggerFactory.getLogger(BookFormat.class).warn("unknown article " + articleId, e);
                }
            }
            if (!articleIds.isEmpty()) {
                formats.add(new BookFormat(viewContext, size, metaGroup, articleIds));
            }
        }
        return formats;
    }

    /** The format that a view kept, or null when the database no longer offers it. */
    public static BookFormat getByConfig(Config config, ViewContext viewContext) throws InterruptedException {
        for (BookFormat format : getValidValues(viewContext)) {
            Interrupt.check();
            if (format.getConfig() == config) {
                return format;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BookFormat && ((BookFormat) o).mArticleCategory == mArticleCategory;
    }

    @Override
    public int hashCode() {
        return mArticleCategory.hashCode();
    }
}
