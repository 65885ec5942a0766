/*
 * Defines the photo-book project type: it loads the book model from the project's XML file, builds
 * new books through a BookEditor, and saves the model together with the project name and article
 * index. Creation runs through a chain of initEmpty overloads that fill in defaults and end in one
 * method that builds, titles and saves the book. autoGenerateProduct calls that method first, then
 * reopens the stored model to apply the design style, cover and photo layout, and saves again
 * unless it is in preview mode. AutoGeneratorParams carries the inputs for that flow. The class
 * also supplies the project's migrations, its order-text generator and its cart converter and
 * producer.
 */
package de.brilaro.cewe.book;

import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.book.distribution.BookDistribution;
import de.brilaro.cewe.book.migration.Migrate_5_6_DisableAutoRotForSpine;
import de.brilaro.cewe.book.migration.Migrate_AddEditorHintRestriction;
import de.brilaro.cewe.book.migration.Migrate_AddSpawnPlanesSettingKeepOut;
import de.brilaro.cewe.book.migration.Migrate_FixRefinementAddon;
import de.brilaro.cewe.book.migration.Migrate_NewSpineLogo;
import de.brilaro.cewe.book.migration.Migrate_Photobook_Barcode_Change;
import de.brilaro.cewe.book.migration.Migrate_SubstituteDesignStyles;
import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.cart.XTCIPostprocessor;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.ordertxt.OrderTxTConverter;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.OrderTxTProducer;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.core.lang.ComposedProgress;
import de.brilaro.core.lang.Pair;
import de.brilaro.core.lang.ProgressCallback;
import de.brilaro.html.BlockElement;
import de.brilaro.projectmanager.Migration;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

public class CWProjectBook extends CWProjectPPM<ProjectDocumentBook>
{
    /**
     * Kind string returned by getProjectModelKind; the pure-book subclass overrides it with its
     * own value.
     */
    public static final String ID = "cwbook";
    /**
     * File inside the project data source that parseModel reads the XML model from.
     */
    public static final String PROJECT_NAME = "project.ppm";

    /**
     * Reads PROJECT_NAME inside the given transaction and unmarshals its root element into
     * ProjectDocumentBook. Errors raised while loading or unmarshalling become a DSErr inside the
     * lambda, and a failed read is rethrown at the isOk check. All of them end in the outer catch
     * and yield none, so callers can't tell a missing file from a malformed one.
     */
    @Override
    public Optional<ProjectDocumentBook> parseModel(DataSourceTransaction txn)
    {
        try
        {
            Result<ProjectDocumentBook, DSErr> result = DS.read(txn, Path.create(PROJECT_NAME), inputStream ->
            {
                try
                {
                    final Document document = XMLHelper.load(inputStream);
                    final XMLUnmarshaller unmarshaller = new XMLUnmarshaller();
                    return Result.ok(unmarshaller.unmarshal(document.getDocumentElement(), ProjectDocumentBook.class));
                } catch (Throwable t)
                {
                    return Result.err(DSErr.auto(t));
                }
            });
            if (!result.isOk())
            {
                throw result.getErr().asException();
            }
            return Optional.some(result.get());
        } catch (Throwable throwable)
        {
            return Optional.none();
        }
    }

    /**
     * Builds a fresh mutable list on each call, so a subclass can append its own migrations after
     * these. Several of the migrations receive the resources and this project.
     */
    @Override
    protected List<Migration> getProjectMigrations()
    {
        List<Migration> list = new ArrayList<>();
        list.add(Migration.create(new Migrate_5_6_DisableAutoRotForSpine(), 2015, 06, 11, 12, 46, "Disable the auto rotation again, coz forget to do it for creation of new books."));
        list.add(Migration.create(new Migrate_AddSpawnPlanesSettingKeepOut(), 2015, 8, 12, 16, 45, "Adding spawn planes on first and last page."));
        list.add(Migration.create(new Migrate_AddEditorHintRestriction(), 2016, 5, 24, 14, 24, "Adding Editor_Hint Restriction to first and last page"));
        list.add(Migration.create(new Migrate_Photobook_Barcode_Change(getCWResources(), this), 2017, 7, 25, 17, 59, "Set matrix for new barcode"));
        list.add(Migration.create(new Migrate_SubstituteDesignStyles(), 2017, 9, 11, 11, 43, "Substitutes old design-styles with new ones"));
        list.add(Migration.create(new Migrate_NewSpineLogo(this, getCWResources()), 2020, 06, 16, 5, 34, "New spine logo"));
        list.add(Migration.create(new Migrate_FixRefinementAddon(getCWResources(),this), 2020, 9, 4, 10, 50, "Fixes refinement ids."));
        return list;
    }

    /**
     * Answers only for the two order-text generator types, with a new BookOrderTxtModelGenerator
     * on each call; any other class yields none. The cast to E is unchecked.
     */
    @Override
    public <E> Optional<E> getAbstraction(Class<E> clazz)
    {
        if (clazz.equals(OrderTxTModelGenerator.class) || clazz.equals(BookOrderTxtModelGenerator.class))
        {
            return Optional.some((E) new BookOrderTxtModelGenerator(getCWResources(), this));
        } else
        {
            return Optional.none();
        }
    }

    /**
     * Lists the main article id first, then the refinement add-on id when it isn't 0;
     * getRefinementAddon returns 0 when there are no refinement properties. A loaded model is
     * required, since getModel().get() is unguarded. Example: article 1001 with add-on 0 gives
     * [1001]; with add-on 42 it gives [1001, 42].
     */
    @Override
    public List<Integer> getArticleIds()
    {
        ProjectDocumentBook model = getModel().get();
        ArrayList<Integer> articles = new ArrayList<>();
        articles.add(model.getArticleIdAsInt());
        if (model.getRefinementAddon() != 0)
        {
            articles.add(model.getRefinementAddon());
        }
        return articles;
    }

    @Override
    public Class<ProjectDocumentBook> getProjectModelType()
    {
        return ProjectDocumentBook.class;
    }

    /**
     * Converts the article ids to decimal strings in the same order for the article index written
     * on save. For example, [1001, 42] becomes {"1001", "42"}.
     */
    private DTArticles getDTArticles()
    {
        List<Integer> ids = getArticleIds();
        final String[] strings = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++)
        {
            strings[i] = "" + ids.get(i);
        }
        DTArticles.CWArticles articles = DTArticles.CWArticles.create(strings);
        return new DTArticles(articles);
    }

    /**
     * Shortest overload. It passes no refinement, and the chain below adds no progress, preview
     * false and page size -1.
     */
    public void initEmpty(int articleId, String name, String title, int pages, DesignStyleV2 designStyle) throws Exception
    {
        initEmpty(articleId, name, title, pages, designStyle, null);
    }

    public void initEmpty(int articleId, String name, String title, int singlePages, DesignStyleV2 designStyle, final Pair<RefinementType, Integer> refinementTypeIntegerPair) throws Exception
    {
        initEmpty(articleId, name, title, singlePages, designStyle, null, refinementTypeIntegerPair, false);
    }

    public void initEmpty(int articleId, String name, String title, int singlePages, DesignStyleV2 designStyle, ProgressCallback<Float> progress, final Pair<RefinementType, Integer> refinementTypeIntegerPair, boolean preview) throws Exception
    {
        initEmpty(articleId, name, title, singlePages, designStyle, progress, -1, -1, refinementTypeIntegerPair, preview);
    }

    public void initEmpty(int articleId, String name, String title, int singlePages, DesignStyleV2 designStyle, ProgressCallback<Float> progress, int pageWidthMM, int pageHeightMM, final Pair<RefinementType, Integer> refinementTypeIntegerPair, boolean preview) throws Exception
    {
        try
        {
            BookEditor editor;
            // A negative width or height, such as the -1 defaults from the shorter overloads,
            // selects the editor factory that takes no explicit page size.
            if (pageWidthMM < 0 || pageHeightMM < 0)
            {
                editor = BookEditor.create(getCWResources(), articleId, singlePages, designStyle, this, progress, preview);
            } else
            {
                editor = BookEditor.create(getCWResources(), articleId, singlePages, designStyle, this, progress, pageWidthMM, pageHeightMM, preview);
            }
            // A null pair leaves the refinement untouched.
            if (refinementTypeIntegerPair != null) {
                editor.setRefinement(refinementTypeIntegerPair.getFirst(), refinementTypeIntegerPair.getSecond());
            }
            // The title goes on the spine and cover before setModel, so the model that is stored
            // already carries it.
            insertTitle(editor, title);
            editor.setTextNonEditablePageDisclaimer("Leere Seite", "Diese Seite kann nicht bearbeitet werden");
            setModel(editor.getDocument());
            // The save callback writes the project name and then, only if that write succeeds
            // (ifOk), the article index, both in one transaction.
            Result<std.None, DSErr> save = save(CWProject.SafeKind.Auto, txn -> {
                Result<std.None, DSErr> none = Scrapers.writeProjectName(txn, name);
                return none.ifOk(none2 -> CWProjectIndex.writeProjectArticles(txn, getDTArticles()));
            });
            if (!save.isOk())
            {
                throw new Exception(save.getErr().asException());
            }
        } catch (Throwable t)
        {
            // Every failure is wrapped again here, including the Exception built from a failed
            // save. The caller therefore gets an Exception whose cause chain leads to the original
            // error.
            throw new Exception(t);
        }
    }

    /**
     * The article index is always rewritten, but the project name only when name is non-null. Each
     * write and the overall save go through assertOk, so a failure surfaces from that call rather
     * than as a return value.
     */
    public void save(CWProject.SafeKind kind, String name)
    {
        Result<std.None, DSErr> save = save(CWProject.SafeKind.Auto, txn -> {
            if (name != null) {
                Scrapers.writeProjectName(txn, name).assertOk();
            }
            CWProjectIndex.writeProjectArticles(txn, getDTArticles()).assertOk();
            return Result.none();
        });
        save.assertOk();
    }

    /**
     * Generates a whole book from params. An empty book is created and saved first, then reopened
     * for design style, cover and photo layout, and saved again unless previewOnly1 is set.
     * Progress runs 0, then 0 to 0.5 during initEmpty, 0.6 after the cover, and 0.6 to 1 during
     * layout.
     */
    public void autoGenerateProduct(DataSourcePool pool, AutoGeneratorParams params, boolean previewOnly1) throws Exception
    {
        long t0 = System.currentTimeMillis();
        if (params.progress != null)
        {
            params.progress.notifyProgress(0f);
        }
        // params.title serves as both name and title here, and no design style is given. The
        // design style is set afterwards, and the title on spine and cover is replaced later by
        // params.name.
        initEmpty(
                params.idArticle,
                params.title,
                params.title,
                params.singlePages,
                null,
                ComposedProgress.interval(params.progress, 0f, 0.5f),
                new Pair<>(params.refinementType, params.refinementId),
                previewOnly1
        );
        LoggerFactory.getLogger(getClass()).info("initEmpty done! " + (System.currentTimeMillis() - t0) + "ms");

        // A fresh editor is opened on the model that initEmpty stored, so every later edit acts on
        // that document.
        BookEditor editor = BookEditor.edit(getCWResources(), getModel().get(), this);
        editor.setDesignStyle(params.designStyle);
        // The design style is applied in two calls that differ only in their first two arguments.
        editor.applyDesignStyle(0, 1, -1, -1, 9);
        editor.applyDesignStyle(2, 3, -1, -1, 9);

        BookAssistent as = BookAssistent.create(getCWResources(), editor, getModel().get(), getDSPool());
        // The cover is skipped in preview mode.
        if (!previewOnly1)
        {
            as.createCover(params, this);
        }
        LoggerFactory.getLogger(getClass()).info("createCover done! " + (System.currentTimeMillis() - t0) + "ms");
        if (params.progress != null)
        {
            params.progress.notifyProgress(.6f);
        }
        // Layout runs only when pages should not stay empty and a precomputed distribution is
        // supplied; otherwise the book keeps the pages from initEmpty.
        if (!params.emptyPages && params.providedBookDistribution != null)
        {
            ProgressCallback<Float> offsetProgress = null;
            if (params.progress != null)
            {
                // Layout progress is mapped into the 0.6 to 1 range only when a callback exists.
                offsetProgress = ComposedProgress.interval(params.progress, 0.6f, 1f);
            }
            as.layoutClusters(editor.getDocument(), pool, getData(), params, offsetProgress, previewOnly1);
        }
        LoggerFactory.getLogger(getClass()).info("layouting done! " + (System.currentTimeMillis() - t0) + "ms");
        // Replaces the spine and cover text written by initEmpty with params.name.
        insertTitle(editor, params.name);
        setModel(editor.getDocument());
        // In preview mode nothing beyond initEmpty's own save is persisted. The stored project
        // then holds the empty book, while the in-memory model holds the layout.
        if (!previewOnly1)
        {
            Result<std.None, DSErr> save = save(CWProject.SafeKind.Maintenance);
            if (!save.isOk())
            {
                throw new Exception(save.getErr().asException());
            }
        }
    }

    /**
     * Writes the name on the spine in Arial, normal weight, upright and left aligned, then on the
     * cover. If the spine call is interrupted, the cover text is not written and the thread's
     * interrupt flag is restored so callers still see the interruption.
     */
    private void insertTitle(BookEditor editor, String name)
    {
        try
        {
            editor.setTextOnSpine(name, SkiaGraphics.getInstance().getFontManager().getFontFamily("Arial").getTypeface(FontStyle.Weight.NORMAL_WEIGHT, FontStyle.Slant.UPRIGHT_SLANT), BlockElement.InlineElementLayouter.Mode.LEFT);
            editor.setTextOnCover(name);
        } catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Cart conversion and production use the order-text implementations, and no postprocessor
     * instance is supplied.
     */
    @Override
    public XTCIConverter createXTCIConverter()
    {
        return new OrderTxTConverter();
    }

    @Override
    public XTCIProducer createXTCIProducer()
    {
        return new OrderTxTProducer();
    }

    @Override
    public XTCIPostprocessor createXTCIPostprocessor()
    {
        return null;
    }

    @Override
    public long getMinimumProjectVersion()
    {
        return 5;
    }

    @Override
    public String getProjectModelKind()
    {
        return ID;
    }

    /**
     * Fluent parameter holder: each setter assigns one field and returns this, so calls can be
     * chained. Fields are package-private and read directly by autoGenerateProduct. Unset fields
     * keep Java defaults (ints 0, booleans false, references null), so if providedBookDistribution
     * is never set, no layout step runs.
     */
    public static class AutoGeneratorParams
    {
        int idArticle;
        String name;
        String title;
        int singlePages;
        DesignStyleV2 designStyle;
        List<Id> usersPhotos;
        /**
         * May be null; autoGenerateProduct checks it before each direct progress report.
         */
        ProgressCallback<Float> progress;
        List<Id> potentialCoverPhotos;
        int pageClaim;
        int maxPhotosPerPage;
        ArticleCategory category;
        RefinementType refinementType;
        int refinementId;
        /**
         * When true, autoGenerateProduct skips photo layout even if a distribution is provided.
         */
        boolean emptyPages;
        float averagePhotosPerPage;
        BookDistribution providedBookDistribution;

        public AutoGeneratorParams setCategory(ArticleCategory category)
        {
            this.category = category;
            return this;
        }


        public AutoGeneratorParams setIdArticle(int idArticle)
        {
            this.idArticle = idArticle;
            return this;
        }

        public AutoGeneratorParams setTitle(String title)
        {
            this.title = title;
            return this;
        }

        public AutoGeneratorParams setName(String name)
        {
            this.name = name;
            return this;
        }

        public AutoGeneratorParams setSinglePages(int singlePages)
        {
            this.singlePages = singlePages;
            return this;
        }

        public AutoGeneratorParams setDesignStyle(DesignStyleV2 designStyle)
        {
            this.designStyle = designStyle;
            return this;
        }

        public AutoGeneratorParams setUsersPhotos(List<Id> usersPhotos)
        {
            this.usersPhotos = usersPhotos;
            return this;
        }

        public AutoGeneratorParams setPageClaim(int pageClaim)
        {
            this.pageClaim = pageClaim;
            return this;
        }

        public AutoGeneratorParams setMaxPhotosPerPage(int maxPhotosPerPage)
        {
            this.maxPhotosPerPage = maxPhotosPerPage;
            return this;
        }

        public AutoGeneratorParams setProgress(ProgressCallback<Float> progress)
        {
            this.progress = progress;
            return this;
        }

        public AutoGeneratorParams setPotentialCoverPhotos(List<Id> potentialCoverPhotos)
        {
            this.potentialCoverPhotos = potentialCoverPhotos;
            return this;
        }

        public AutoGeneratorParams setRefinementType(RefinementType refinementType)
        {
            this.refinementType = refinementType;
            return this;
        }

        public AutoGeneratorParams setRefinementId(int refinementId)
        {
            this.refinementId = refinementId;
            return this;
        }


        public AutoGeneratorParams setEmptyPages(boolean emptyPages)
        {
            this.emptyPages = emptyPages;
            return this;
        }

        public AutoGeneratorParams setAveragePhotosPerPage(float averagePhotosPerPage)
        {
            this.averagePhotosPerPage = averagePhotosPerPage;
            return this;
        }

        public AutoGeneratorParams setProvidedBookDistribution(BookDistribution distribution)
        {
            this.providedBookDistribution = distribution;
            return this;
        }
    }
}
