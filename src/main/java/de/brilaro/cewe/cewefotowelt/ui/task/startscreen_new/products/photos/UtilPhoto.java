/*
 * Starts the editor or photo selection that follows the start screen's photo choices. goToEditor
 * dispatches on the article category: photo prints go through goToPhotodesk, while panorama
 * posters and creative prints open their project editors. The two photo-selection methods register
 * a forward-navigation callback on the UIController. That callback creates the prints project in
 * the workspace, blocks until it exists, and returns the photo selection screen with a print
 * config. getAvailableHeights lists the print-height categories found among the articles of a
 * category.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos;

import android.content.Context;

import de.brilaro.cewe.applib.core.utils.UtilArticles;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.applib.print.ui.task.a_selectprints.UIS_Photoselection;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.all_settings.UIS_SettingsForAllPrints;
import de.brilaro.cewe.applib.print.util.printutils.UtilCreativePrintArticles;
import de.brilaro.cewe.applib.print.util.printutils.UtilXtciPrintArticles;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.photodesk.UIS_DFMPrintList;
import de.brilaro.cewe.cewefotowelt.ui.task.photodesk.UIS_XTCIPrintList;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.WallDecoSelection;
import de.brilaro.cewe.poster.CWProjectPoster;
import de.brilaro.cewe.printcreative.CWProjectPrintCreative;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.CWProjectOMSPrints;
import de.brilaro.cewe.prints.CWProjectXTCIPrints;
import de.brilaro.cewe.prints.model.PrintAspectRatio;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.DTPhotoPaperType;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.projectmanager.meta.DTProjectStatus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

public class UtilPhoto {

    /**
     * Only Photoprint, PosterPanorama and PrintCreative navigate; any other category returns
     * without doing anything.
     */
    public static void goToEditor(Context context, ArticleCategory articleCategory, WallDecoSelection wallDecoSelection, DTPhotoPaperType.PhotoPaperType photoPaperType) {
        final String projectName = UtilProject.getProjectName(context);
        switch (articleCategory) {
            case Photoprint:
                // Glossy unless MATT is passed, so a null paper type, as sent from the size view,
                // gives glossy.
                boolean isGlossy = !DTPhotoPaperType.PhotoPaperType.MATT.equals(photoPaperType);
                goToPhotodesk(context, isGlossy);
                break;
            case PosterPanorama:
                UtilProject.goToEditor(CWProjectPoster.class, context, projectName, (CWProjectPoster proj) -> {
                    // The poster starts empty, using the article id that the size choice left in
                    // the wall deco selection and the default orientation.
                    proj.initEmpty(wallDecoSelection.getArticleId(), projectName, UtilWDYPPM.Orientation.DEFAULT);
                });
                break;
            case PrintCreative:
                UtilProject.goToEditor(CWProjectPrintCreative.class, context, projectName, (CWProjectPrintCreative proj) -> {
                    proj.initEmpty(projectName);
                });
                break;
        }
    }

    private static void goToPhotodesk(Context context, boolean isGlossy) {
        UIController uiController = (UIController) de.brilaro.cewe.applib.core.ui.UIController.getInstance(context);
        // Project creation runs inside the forward-navigation callback, so it happens only when
        // the UI moves on; get() blocks until the workspace has created it.
        // read here, off the main thread, where the resources may be waited for
        String format = UIS_XTCIPrintList.getStandardFormat(context);
        PrintAspectRatio ratio = UIS_XTCIPrintList.getStandardAspectRatio(context);
        uiController.setGoingForward(() -> {
            final CWProjectAbstractPrints proj = (CWProjectAbstractPrints) uiController.getWorkspace().create(CWProjectXTCIPrints.class, UtilProject.getProjectName(context), DTProjectStatus.ProjectStatus.Normal).get();
            // The boolean passed down from goToEditor is turned back into a paper type for the
            // print config.
            DTPhotoPaperType.PhotoPaperType photoPaperType = isGlossy ? DTPhotoPaperType.PhotoPaperType.GLOSSY : DTPhotoPaperType.PhotoPaperType.MATT;
            CWProjectAbstractPrints.PrintConfig printConfig = new CWProjectAbstractPrints.PrintConfig(format, ratio, photoPaperType);
            return new UIS_Photoselection<>(uiController, "coming from ScreenPhotos", UIS_SettingsForAllPrints.class, proj, printConfig);
        });
    }

    public static void goToInstantPrintPhotoselection(Context context, final StoreLocation storeLocation) {
        UIController uiController = (UIController) de.brilaro.cewe.applib.core.ui.UIController.getInstance(context);
        uiController.setGoingForward(() -> {
            // Follows the same forward-navigation pattern as goToPhotodesk, but with an OMS prints
            // project that is set up and saved before the screen is returned.
            final CWProjectAbstractPrints proj = (CWProjectAbstractPrints) uiController.getWorkspace().create(CWProjectOMSPrints.class, UtilProject.getProjectName(context), DTProjectStatus.ProjectStatus.Normal).get();
            try {
                CWProjectAbstractPrints.PrintConfig printConfig = new CWProjectAbstractPrints.PrintConfig(UIS_DFMPrintList.getStandardFormat(context));
                proj.initEmpty(UtilProject.getProjectName(context), new ArrayList<>(), printConfig);
                // The save runs an extra step in its transaction that writes the store location
                // into the project index, so the chosen store is saved with the project.
                Result<None, DSErr> result = proj.save(CWProject.SafeKind.Auto,
                        (DataSourceTransaction tx) -> CWProjectIndex.writeStoreLocation(tx, storeLocation));
                if (result.hasErr()) {
                    throw result.getErr().asException();
                }
            } catch (Exception e) {
                // Any failure in setup or save, including a DSErr turned into an exception, is
                // wrapped unchecked so it can leave the callback.
                throw new RuntimeException(e);
            }

            // A separate config with the same standard format is built for the photo selection
            // screen.
            CWProjectAbstractPrints.PrintConfig printConfig = new CWProjectAbstractPrints.PrintConfig(UIS_DFMPrintList.getStandardFormat(context));
            return new UIS_Photoselection<>(uiController, "coming from ScreenPhotos", UIS_SettingsForAllPrints.class, proj, printConfig);
        });
    }

    /**
     * Photo prints and creative prints take their supported print articles from their own helpers;
     * every other category uses all of its articles.
     */
    public static List<ArticleCategory> getAvailableHeights(Context context, ArticleCategory category) {
        List<Integer> articleIdSize;
        if (category == ArticleCategory.Photoprint) {
            articleIdSize = UtilXtciPrintArticles.getSupportedPrintArticles(context);
        } else if (category == ArticleCategory.PrintCreative) {
            articleIdSize = UtilCreativePrintArticles.getSupportedPrintArticles(context);
        } else {
            articleIdSize = UtilArticles.getArticles(context, category);
        }
        // Sorts and deduplicates by print height in millimetres, so categories with equal height
        // count as one. Articles giving heights of 100, 150 and 100 mm yield two entries, 100 then
        // 150.
        Set<ArticleCategory> availableHeights = new TreeSet<>(new Comparator<ArticleCategory>() {
            @Override
            public int compare(ArticleCategory a, ArticleCategory b) {
                return Integer.compare(ArticleCategory.getPrintHeightInMM(a), ArticleCategory.getPrintHeightInMM(b));
            }
        });
        for (Integer articleId : articleIdSize) {
            for (ArticleCategory articleCategory : UtilArticles.getArticleCategories(context, articleId)) {
                // Only categories that stand for a print height are kept.
                if (ArticleCategory.isPrintHeight(articleCategory)) {
                    availableHeights.add(articleCategory);
                }
            }
        }
        return new ArrayList<>(availableHeights);
    }
}
