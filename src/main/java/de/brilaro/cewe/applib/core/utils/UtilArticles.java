package de.brilaro.cewe.applib.core.utils;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.core.lang.InterruptedRuntimeException;
import de.brilaro.core.math.Vec2i;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.LoggerFactory;

/**
 * Article lookups in the resource database of the app (the article provider of the resources
 * module). Call them off the main thread: they wait for the resources module.
 */
public class UtilArticles {

    public static ArticleProvider getArticleProvider(Context context) {
        try {
            return AbsApplicationCewe.getCeweResources(context).getArticleProvider();
        } catch (InterruptedException e) {
            throw new InterruptedRuntimeException(e);
        }
    }

    /**
     * The categories of an article; empty for an article that the database does not know.
     */
    public static Set<ArticleCategory> getArticleCategories(Context context, int articleId) {
        try {
            return new HashSet<>(getArticleProvider(context).getArticleCategories(articleId));
        } catch (EntityNotFoundException e) {
            LoggerFactory.getLogger(UtilArticles.class).warn("unknown article " + articleId, e);
            return new HashSet<>();
        }
    }

    /**
     * The articles of the given ids that the database knows, in the order of the ids.
     */
    public static List<Article> fromIds(Context context, List<Integer> articleIds) {
        ArticleProvider provider = getArticleProvider(context);
        List<Article> articles = new ArrayList<>();
        for (Integer articleId : articleIds) {
            try {
                articles.add(provider.getArticleById(articleId));
            } catch (EntityNotFoundException e) {
                LoggerFactory.getLogger(UtilArticles.class).warn("unknown article " + articleId, e);
            }
        }
        return articles;
    }

    public static List<Integer> getArticles(Context context, ArticleCategory... categories) {
        return getArticleProvider(context).getArticles(categories);
    }

    /**
     * Whether every article of the project is offered, as an article or as an add-on.
     */
    public static boolean isArticleAvailable(Context context, CWProject project) {
        ArticleProvider provider = getArticleProvider(context);
        for (Integer articleId : project.getArticleIds()) {
            if (!provider.hasArticle(articleId) && !provider.hasAddon(articleId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The product size of a size category, such as "20 x 30 cm".
     */
    public static String getSizeStringForCategory(Context context, ArticleCategory sizeCategory) {
        Vec2i size = ArticleCategory.getProductSizeInCM(sizeCategory);
        return context.getString(R.string.product_dimensions, String.valueOf(size.x), String.valueOf(size.y));
    }

    /**
     * The article's name as the editor shows it; empty for an article that the database does not
     * know.
     */
    public static String getEditorName(Context context, int articleId) {
        try {
            return getArticleProvider(context).getArticleById(articleId).getEditorName();
        } catch (EntityNotFoundException e) {
            LoggerFactory.getLogger(UtilArticles.class).warn("unknown article " + articleId, e);
            return "";
        }
    }
}
