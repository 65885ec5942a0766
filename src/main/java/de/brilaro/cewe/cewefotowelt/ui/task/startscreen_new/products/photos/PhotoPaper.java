/*
 * Describes the papers offered for a photo format as objects holding an image id, a localized
 * title, a formatted price and the ArticlePaper. getValidValues builds a poster resource provider
 * and an InfoAssistent for the format's category and Poster. It fetches the paper map and lets
 * ViewPaper.getPapers turn it into assistant items, then converts each item by mapping its id back
 * to an ArticlePaper. Lookup failures yield an empty list. Fields are set only in the constructor,
 * and equality ignores the ArticlePaper.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos;

import android.util.Log;

import de.brilaro.cewe.applib.core.ui.Asterisks;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.task.assistent.AbsUISAssistent;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.calendar.ViewPaper;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.ViewPaperResourceProviderPoster;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhotoPaper {
    private int mImageId;
    private String mTitle;
    private String mPrice;

    private ArticlePaper mArticlePaper;

    /**
     * Package-private; instances are created by getValidValues or other code in this package.
     */
    PhotoPaper(int imageRes, String title, String price, ArticlePaper articlePaper) {
        mImageId = imageRes;
        mTitle = title;
        mPrice = price;
        mArticlePaper = articlePaper;
    }

    public static List<PhotoPaper> getValidValues(ViewContext viewContext, PhotoFormat photoFormat) {
        ViewPaperResourceProviderPoster reso = new ViewPaperResourceProviderPoster();
        // The format's own category is paired with ArticleCategory.Poster; the same assistant is
        // passed to both the map lookup and getPapers.
        InfoAssistent infoAssistent = new InfoAssistent(photoFormat.getArticleCategory(), ArticleCategory.Poster);

        // Starts as null but is always assigned by the time getPapers runs, because the catch
        // returns early.
        Map<ArticlePaper, Integer> mapPapers = null;
        try {
            mapPapers = reso.getMapPapers(viewContext.getArticleProvider(), infoAssistent);
        } catch (EntityNotFoundException|RuntimeException e) {
            Log.e(ViewPaper.class.getSimpleName(), "Could not find papers!", e);
            return new ArrayList<>();
        }
        // The result list follows the order of these items.
        List<AbsUISAssistent.AssistentItem> lst = ViewPaper.getPapers(mapPapers, viewContext.getContext(), viewContext.getArticleProvider(), infoAssistent, reso);
        List<PhotoPaper> paperList = new ArrayList<>();
        for (AbsUISAssistent.AssistentItem item : lst) {
            // Each item id is converted with ArticlePaper.fromWdyId for the image, the title
            // string and the stored paper. The price is formatted from the item's money at
            // asterisk level one.
            paperList.add(new PhotoPaper(reso.getImageResourceForPaper(ArticlePaper.fromWdyId(item.getId())),
                    viewContext.getContext().getString(reso.getStringForPaper(ArticlePaper.fromWdyId(item.getId()))), Formatter.formatMoneyOf(viewContext.getContext(), item.getMoney(), Asterisks.LEVEL_ONE), ArticlePaper.fromWdyId(item.getId())));
        }


        return paperList;
    }

    public ArticlePaper getArticlePaper() {
        return mArticlePaper;
    }

    public int getImageId() {
        return mImageId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }

    /**
     * Compares title, price and image id, treating two null titles or prices as equal. The
     * ArticlePaper is not compared, so papers that differ only there are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PhotoPaper other = (PhotoPaper) obj;
        if (mTitle == null) {
            if (other.mTitle != null)
                return false;
        } else if (!mTitle.equals(other.mTitle))
            return false;
        if (mPrice == null) {
            if (other.mPrice != null)
                return false;
        } else if (!mPrice.equals(other.mPrice)) {
            return false;
        }
        if (getImageId() != other.getImageId()) {
            return false;
        }
        return true;
    }
}
