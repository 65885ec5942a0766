/*
 * Helpers for the wall-art flow. goToEditor opens the editor project type that matches the
 * selected material and starts it with the chosen article id. getAvailablePosterSizes collects the
 * size categories of the provider's articles and can sort them by price, then by dimensions. The
 * old-poster filter hides the old ids of a fixed old-to-new article id mapping whenever the
 * provider offers any of the new ids, so the two sets never appear side by side.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.photoscreen.CWProjectPhotoscreen;
import de.brilaro.cewe.poster.CWProjectPoster;
import de.brilaro.cewe.poster.CWProjectWallDeco;
import de.brilaro.cewe.poster.ProjectDocumentWallDeco;
import de.brilaro.cewe.poster.migrations.MappingArticleIds_Oct2020;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.Price;
import de.brilaro.core.math.Vec2i;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UtilWallArt {

    /**
     * All three branches start an empty project named by UtilProject with the default orientation.
     * Only the types differ.
     */
    public static void goToEditor(Context ctx, WallDecoSelection state) {
        String projectName = UtilProject.getProjectName(ctx);

        // state.getMaterial() must not be null, because switching on a null enum throws
        // NullPointerException.
        switch (state.getMaterial()) {

            case Photoscreen:
                UtilProject.goToEditor(CWProjectPhotoscreen.class, ctx, projectName,
                        ps -> {
                            ps.initEmpty(state.getArticleId(), projectName, UtilWDYPPM.Orientation.DEFAULT);
                        });
                break;
            case Poster:
                UtilProject.goToEditor(CWProjectPoster.class, ctx, projectName
                        , poster -> {
                            poster.initEmpty(state.getArticleId(),
                                    projectName, UtilWDYPPM.Orientation.DEFAULT);
                        });
                break;
            // Every material other than Photoscreen and Poster opens the wall-deco project.
            default:
                UtilProject.goToEditor(CWProjectWallDeco.class, ctx, projectName
                        , wallart -> {
                            wallart.initEmpty(state.getArticleId(),
                                    projectName, UtilWDYPPM.Orientation.DEFAULT);

                            // Only the wall-deco project receives the wallholder. It may be null
                            // when the flow had no WALLHOLDER step.
                            wallart.getModel().get().setWallHolder(state.getWallholder());
                        });
                break;
        }
    }

    public static List<ArticleCategory> getAvailablePosterSizes(Context context, boolean sortSmallToBig, ArticleCategory ...validOnly) throws InterruptedException, EntityNotFoundException {
        // Looks up the ArticleProvider from the application's resources and delegates to the
        // overload below.
        return getAvailablePosterSizes(AbsApplicationCewe.getCeweResources(context).getArticleProvider(), sortSmallToBig, validOnly);
    }

    /**
     * If there are new article ids present, then we remove the old posters.
     */
    public static List<Integer> filterOldPostersIfNewAreAvailable(ArticleProvider p, List<Integer> rv) {
        // In the mapping, keys are the old ids and values the new ones. The keys are removed from
        // the given list itself, which is then returned.
        if(hasNewPosterArticles(p)){
            // remove all old articles
            rv.removeAll(MappingArticleIds_Oct2020.getMapping().keySet());
        }

        return rv;
    }

    /**
     * Returns true as soon as any new id from the mapping is among the provider's Poster articles,
     * and false when none is.
     */
    public static boolean hasNewPosterArticles(ArticleProvider p){
       // check for new articles
        Collection<Integer> testIds = MappingArticleIds_Oct2020.getMapping().values();
        List<Integer> allPosters = p.getArticles(ArticleCategory.Poster);

        for (Integer posterId : testIds) {
            if (allPosters.contains(posterId)) {
                return true;
            }
        }
        return false;
    }

    public static List<ArticleCategory> getAvailablePosterSizes(ArticleProvider p,
                                                                boolean sortSmallToBig, ArticleCategory ...validOnly) throws EntityNotFoundException {
        List<ArticleCategory> rv = new ArrayList<>();
        List<Integer> posterAll = p.getArticles(validOnly);
        // The old ids are removed before the categories are collected, so old articles add no
        // sizes when new ones exist.
        posterAll = filterOldPostersIfNewAreAvailable(p, posterAll);

        Map<ArticleCategory, Integer> bestPrice = new HashMap<>();
        // Each size category is added once, in the order it is first found across the articles.
        // Categories that are not sizes are skipped.
        for (Integer posterId : posterAll) {
            for (ArticleCategory cat : p.getArticleCategories(posterId)) {
                if (!rv.contains(cat)) {
                    // only interested in size categories
                    if (ArticleCategory.isSizeCategory(cat)) {
                        rv.add(cat);
                        if (sortSmallToBig) {

                            Integer bp = bestPrice.get(cat);
                            // The price is taken from the first entry of the article's base
                            // prices, so each article reached here needs at least one base price.
                            Price p1 = p.getArticleById(posterId).getBasePrices().getPrices().get(0);

                            if (bp == null) {
                                bp = p1.getPrice();
                                bestPrice.put(cat, bp);
                            } else {
                                if (p1.getPrice() <= bp) {
                                    bp = p1.getPrice();
                                    bestPrice.put(cat, bp);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (sortSmallToBig) {
            // Orders by stored price first, then by width and then height in cm. Example: prices
            // 1999 and 2499 put the 1999 category first; with equal prices, 30×40 comes before
            // 40×50 because 30 < 40.
            Collections.sort(rv, (o1, o2) -> {
                if (bestPrice.containsKey(o1) && bestPrice.containsKey(o2)
                        && bestPrice.get(o1) != null && bestPrice.get(o2) != null) {
                    int rvPrice = Integer.compare(bestPrice.get(o1), bestPrice.get(o2));
                    if (rvPrice != 0) {
                        return rvPrice;
                    }
                }
                Vec2i s1 = ArticleCategory.getProductSizeInCM(o1);
                Vec2i s2 = ArticleCategory.getProductSizeInCM(o2);
                // With an unknown size the pair counts as equal. Collections.sort is stable, so
                // such pairs keep their collection order.
                if (s1 == null || s2 == null) {
                    return 0;
                } else {
                    int rvX = Integer.compare(s1.x, s2.x);
                    if (rvX != 0) {
                        return rvX;
                    }

                    int rvY = Integer.compare(s1.y, s2.y);
                    if (rvY != 0) {
                        return rvY;
                    }
                }
                return 0;
            });
        }
        return rv;
    }


}
