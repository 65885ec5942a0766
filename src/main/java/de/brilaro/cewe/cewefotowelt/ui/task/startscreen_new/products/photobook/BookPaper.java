/*
 * Turns the papers on offer for a chosen photobook format into paper choices, each with a drawable
 * resource id, a localized title and its ArticlePaper. getValidValues looks up the paper map for
 * the format's category and size group, turns each item ViewPaper.getPapers returns into a
 * BookPaper, and in that order. Two choices are equal when they hold the same ArticlePaper,
 * whatever their image or title.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook;

import de.brilaro.cewe.applib.core.ui.task.assistent.AbsUISAssistent;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.calendar.ViewPaper;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * A paper choice for a photobook format, with the image and title of the photobook paper
 * resources.
 */
public class BookPaper {
    private final int mImageRes;
    private final String mTitle;
    private final ArticlePaper mArticlePaper;

    BookPaper(int imageRes, String title, ArticlePaper articlePaper) {
        mImageRes = imageRes;
        mTitle = title;
        mArticlePaper = articlePaper;
    }

    /** The papers of the format, in the order of the paper resources; empty when none is found. */
    public static List<BookPaper> getValidValues(ViewContext viewContext, BookFormat format) {
        ViewPaperResourceProviderPhotobook reso = new ViewPaperResourceProviderPhotobook();
        // The assistant settings carry the format's size category and size group, so the paper
        // lookup is limited to that format's articles.
        InfoAssistent infoAssistent = new InfoAssistent(format.getArticleCategory(), format.getMetaGroup());
        Map<ArticlePaper, Integer> mapPapers;
        try {
            mapPapers = reso.getMapPapers(viewContext.getArticleProvider(), infoAssistent);
        } catch (EntityNotFoundException | RuntimeException e) {
            LoggerFactory.getLogger(BookPaper.class).warn("no papers for " + format.getArticleCategory(), e);
            return new ArrayList<>();
        }
        List<BookPaper> papers = new ArrayList<>();
        for (AbsUISAssistent.AssistentItem item : ViewPaper.getPapers(mapPapers, viewContext.getContext(),
                viewContext.getArticleProvider(), infoAssistent, reso)) {
            // Each assistant item's id is mapped back to an ArticlePaper, and that paper chooses
            // both the picture and the string resource of the choice.
            ArticlePaper paper = ArticlePaper.fromWdyId(item.getId());
            papers.add(new BookPaper(reso.getImageResourceForPaper(paper),
                    viewContext.getContext().getString(reso.getStringForPaper(paper)), paper));
        }
        return papers;
    }

    public int getImageRes() {
        return mImageRes;
    }

    public String getTitle() {
        return mTitle;
    }

    public ArticlePaper getArticlePaper() {
        return mArticlePaper;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BookPaper && ((BookPaper) o).mArticlePaper == mArticlePaper;
    }

    @Override
    public int hashCode() {
        // A null paper hashes to 0, which matches equals, where two null papers count as equal.
        return mArticlePaper == null ? 0 : mArticlePaper.hashCode();
    }
}
