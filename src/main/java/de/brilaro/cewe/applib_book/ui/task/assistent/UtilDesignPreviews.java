/*
 * Collects design preview ids and loads them into a FileList, either from design styles downloaded
 * locally or from the online assets source. The offline path sorts local style metas by score,
 * filters them, takes each style's first preview and then renames the items with the style's name.
 * The online path loads the article's design categories, then asks TimedCache for an id list whose
 * fetch lists the designs per category in parallel jobs, gets preview 0 of each, sorts by rating
 * and applies a whitelist. The orientation taken from the article's categories chooses every
 * preview, and getPreviewId turns preview ids back into design element ids for the meta lookups.
 */
package de.brilaro.cewe.applib_book.ui.task.assistent;

import android.content.Context;

import de.brilaro.android.filelist.FileList;
import de.brilaro.android.filepicker.DTOContainer;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.dlc.DLCManagerFactory;
import de.brilaro.cewe.applib.core.utils.DesignCategory;
import de.brilaro.cewe.applib.core.utils.TimedCache;
import de.brilaro.cewe.applib.core.utils.UtilDesignCategories;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.lang.Objects;
import de.brilaro.core.log.Log;
import de.brilaro.ds.onlineassets.CWClient;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssetsTransaction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTRating;
import std.datasource.abstractions.dao.DTTags;
import std.datasource.abstractions.dao.Id;
import std.datasource.implementations.DataSourceCache;

public class UtilDesignPreviews {


    /**
     * A null colour means no colour filter.
     */
    public static Result<FileList, DSErr> getOfflineDesignPreviews(Context context, int articleId) {
        return getOfflineDesignPreviews(context, articleId, null);
    }

    public static Result<FileList, DSErr> getOfflineDesignPreviews(Context context, int articleId, String color) {
        // The orientation decides which of each style's preview lists is read below.
        final DataSourceOnlineAssetsTransaction.PreviewOrientation previewOrientation = getPreviewOrientation(context, articleId);
        List<Id> list = new ArrayList<>();

        try {
            final CWResources resources = AbsApplicationCewe.getCeweResources(context);
            final DLCManager.DesignStyleMeta[] allLocallyPresentDesignStyles = resources.getDlcManager().getAllLocallyPresentDesignStyles();
            // Arrays.asList is backed by the array, so the sort below reorders that array in
            // place.
            final List<DLCManager.DesignStyleMeta> sortedStyles = Arrays.asList(allLocallyPresentDesignStyles);

            // A lower score on the left returns 1, so higher scores come first: scores 3, 7, 5
            // sort to 7, 5, 3. Collections.sort is stable, so equal scores keep their order.
            Collections.sort(sortedStyles, new Comparator<DLCManager.DesignStyleMeta>() {
                @Override
                public int compare(final DLCManager.DesignStyleMeta lhs, final DLCManager.DesignStyleMeta rhs) {
                    if (lhs.getScore() < rhs.getScore()) {
                        return 1;
                    } else if (lhs.getScore() > rhs.getScore()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });

            // A style is skipped when it is not fully downloaded with its dependencies, has
            // another color while a color is given, has no previews for this orientation, is hidden, or names supported
            // articles that leave out this one; an empty supported list means every article.
            for (DLCManager.DesignStyleMeta metaDescription : sortedStyles) {
                if (!metaDescription.isCompletelyDownloadedWithDependencies(resources.getDlcManager())) {
                    continue;
                }

                if (color != null && !color.equals(metaDescription.getColor())) {
                    continue;
                }

                final List<Id> orientationPreviews = metaDescription.getStylePreviews().get(previewOrientation);
                if (orientationPreviews == null || orientationPreviews.isEmpty()) {
                    continue;
                }

                if (!metaDescription.isVisible()) {
                    continue;
                }

                if (!metaDescription.getSupportedArticles().isEmpty() && !metaDescription.getSupportedArticles().contains(articleId)) {
                    continue;
                }

                // Only the first preview of the orientation is taken from each style, so the list
                // follows the score order.
                list.add(metaDescription.getStylePreviews().get(previewOrientation).get(0));
            }
        } catch (IOException e) {
            // I/O and interruption failures come back as error results rather than being thrown.
            return Result.err(DSErr.auto(e));
        } catch (InterruptedException e) {
            return Result.err(DSErr.auto(e));
        }

        final FileList fileList = new FileList();
        // Waits on setFiles so that the items can be read in the loop below.
        fileList.setFiles(list).await();

        // Items without a DTO, or whose id matches no local style, keep their data; the others get
        // the style's name as their display name.
        for (int i = 0; i < fileList.getCount(); i++) {
            DTOContainer design = fileList.getDTO(i);

            if (design.getDto().isPresent()) {
                final DTO dto = design.getDto().get();
                // The preview id is mapped back to a design element id before the local style
                // metas are searched.
                final DLCManager.DesignStyleMeta designMetaDescription = findMetaForId(context, previewOrientation, dto.get(DTId.class).get());
                if (designMetaDescription != null) {
                    final DTO result = DTOBuilder.define(dto).put(DTDisplayName.class, new DTDisplayName(designMetaDescription.getName())).create();
                    fileList.updateItem(dto.get(DTId.class).get(), result);
                }
            }
        }

        return Result.ok(fileList);
    }

    /**
     * Delegates without a heavy-I/O listener.
     */
    public static Result<FileList, DSErr> getOnlineDesignPreviews(Context context, int articleId, String colorFilter) throws InterruptedException {
        return getOnlineDesignPreviews(context, articleId, colorFilter, null);
    }

    public static Result<FileList, DSErr> getOnlineDesignPreviews(Context context, int articleId, String colorFilter, OnHeavyIOListener onHeavyIOListener) throws InterruptedException {
        final DataSourceOnlineAssetsTransaction.PreviewOrientation previewOrientation = getPreviewOrientation(context, articleId);
        // The categories are loaded first, and their error is returned before any cache or network
        // work.
        Result<List<DesignCategory>, DSErr> designCategories = UtilDesignCategories.getDesignCategories(context, articleId);

        if (designCategories.hasErr()) {
            return Result.castErr(designCategories);
        }

        FileList fileList = new FileList();

        Result<List<Id>, DSErr> stringResult;
        try {
            CWClient client = DLCManagerFactory.createCWClient(context);
            // The key joins the article id, the colour filter and the orientation with no
            // separators; a null filter is appended as the text "null".
            String key = "persistent:FileList/" + articleId + colorFilter + previewOrientation;
            String authentification = "V2" + client.getKeyaccount() + client.getLanguage();
            // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, one week.
            TimedCache.Token token = new TimedCache.Token(key, authentification, 7 * 24 * 60 * 60 * 1000L);

            final boolean isTestMode;
            // A configured DLP server switches on test mode: the authentication gets a suffix,
            // expiry drops to 60,000 ms (one minute), and getIdList skips the whitelist.
            if (AbsApplicationCewe.getMConfiguration(context).getPhotoworldConfiguration().getDlpServer() != null) {
                token.authentication = token.authentication + "TESTSERVER";
                token.expiresInMillis = 60 * 1000;
                isTestMode = true;
            } else {
                isTestMode = false;
            }

            try {
                // The listener is called inside the fetch supplier, just before getIdList, so it
                // fires only when TimedCache invokes the supplier.
                stringResult = TimedCache.loadOrFetchResult(token, () -> {
                    if (onHeavyIOListener != null) {
                        onHeavyIOListener.onHeavyIO();
                    }
                    return getIdList(designCategories, context, articleId, colorFilter, previewOrientation, isTestMode);
                });
            } catch (InterruptedException e) {
                // Restores the interrupt flag before the interruption is returned as an error.
                Thread.currentThread().interrupt();
                return Result.err(DSErr.auto(e));
            } catch (ExecutionException e) {
                return Result.err(DSErr.auto(e));
            }
        } catch (RuntimeException e) {
            // After Interrupt.rethrow, a runtime failure whose trace contains the message "state
            // UNKOWN" is reported as an InterruptedException, and any other failure is rethrown
            // unchanged.
            Interrupt.rethrow(e);
            if (Objects.traceContainsMessage(e, "state UNKOWN")) {
                throw new InterruptedException();
            }
            throw e;
        }

        if (stringResult.hasErr()) {
            return Result.castErr(stringResult);
        }

        // The cached or freshly fetched ids are loaded into the file list.
        fileList.setFiles(stringResult.get()).await();

        return Result.ok(fileList);
    }

    /**
     * Expects a successful categories result, which the caller makes sure of. It runs one job per
     * category, and each job runs one sub-job per design, so the shared DTO list is filled from
     * several threads.
     */
    private static Result<List<Id>, DSErr> getIdList(Result<List<DesignCategory>, DSErr> designCategories,
                                                     Context context,
                                                     int articleId,
                                                     String color,
                                                     DataSourceOnlineAssetsTransaction.PreviewOrientation previewOrientation,
                                                     boolean isTestMode) {
        List<DTO> dtoList = new ArrayList<>();

        // get() is reached only after the caller has returned on an error.
        int size = designCategories.get().size();
        List<Forked.Job> jobList = new ArrayList<>(size);

        for (DesignCategory designCategory : designCategories.get()) {
            jobList.add(() -> {
                DataSource dataSource = SM.get().getSourceBySourceId("SourceOnlineAssets").get().getDataSource();
                Result<List<DTO>, DSErr> result;
                if (color != null) {
                    // With a colour, a JSON filter segment such as {"COLOR":["red"]} goes before
                    // the category id and product.
                    result = DS.list(dataSource, Id.create(dataSource.getId(), "{\"COLOR\":[\"" + color + "\"]}", designCategory.getId(), designCategory.getProduct()));
                } else {
                    final Id main = Id.create(dataSource.getId(), designCategory.getId(), designCategory.getProduct());
                    result = DS.list(dataSource, main);
                }

                if (result.isOk()) {
                    List<DTO> dto = result.get();
                    List<Forked.Job> previewSubJobs = new ArrayList<>(dto.size());

                    for (DTO designDto : dto) {
                        previewSubJobs.add(() -> {
                            // Only preview index 0 of each design is fetched here.
                            Result<DTO, DSErr> preview = getPreviewWithIndex(context, previewOrientation, designDto.get(DTId.class).get(), 0);
                            if (preview.isOk()) {
                                // Sub-jobs from every category add to the same list, so adding and
                                // the cache write are both done while holding its lock.
                                synchronized (dtoList) {
                                    dtoList.add(preview.get());
                                    if (SM.getDSP().getCache().isPresent()) {
                                        DataSourceCache.putDTO(SM.getDSP().getCache().get(), preview.get()).logErr();
                                    }
                                }
                            } else {
                                // A failed preview becomes a RuntimeException; one that leaves
                                // Forked.forked is caught below and turns the whole fetch into an
                                // error.
                                throw new RuntimeException(preview.getErr().asException());
                            }
                        });
                    }

                    Forked.forked(previewSubJobs, 4);
                } else {
                    // A ResourceNotFound for a category is tolerated, and that category then adds
                    // nothing; any other error aborts the fetch.
                    if (result.getErr().getType() != DSErr.DSErrType.ResourceNotFound) {
                        throw new RuntimeException(result.getErr().asException());
                    }
                }
            });
        }

        try {
            // Category jobs are handed over with 2, each category's preview sub-jobs with 4.
            Forked.forked(jobList, 2);
        } catch (RuntimeException | InterruptedException e) {
            return Result.err(DSErr.auto(e));
        }

        // Sorts by rating, highest first, with a missing rating counting as 0: ratings 5, none, 9
        // give 9, 5, none.
        Collections.sort(dtoList, (lhs, rhs) -> {
            Long lhsRating = lhs.get(DTRating.class).isOk() ? lhs.get(DTRating.class).get() : 0L;
            Long rhsRating = rhs.get(DTRating.class).isOk() ? rhs.get(DTRating.class).get() : 0L;
            return rhsRating.compareTo(lhsRating);
        });

        List<Id> idList = new ArrayList<>();
        for (DTO dto : dtoList) {
            // DTOs without an id abstraction are dropped.
            if (dto.getAbstraction(DTId.class).isOk()) {
                idList.add(dto.getAbstraction(DTId.class).get().getValue());
            }
        }

        // An empty whitelist keeps every id; otherwise segment 2 of each id must be in it, so with
        // a whitelist of "a" and "b" an id whose segment 2 is "c" is dropped.
        String[] allowedStylesKeys = context.getResources().getStringArray(R.array.cfb_style_whitelist);
        List<String> styleWhitelist = new ArrayList<>(Arrays.asList(allowedStylesKeys));

        // In test mode every id is kept.
        if (!isTestMode) {
            List<Id> finalIdList = new ArrayList<>();
            for (Id id : idList) {
                if (!styleWhitelist.isEmpty() && !styleWhitelist.contains(id.getSegment(2))) {
                    continue;
                }
                finalIdList.add(id);
            }
            return Result.ok(finalIdList);
        }

        return Result.ok(idList);
    }

    /**
     * Every design element can have multiple Previews. This functions returns one preview with the given index.
     *
     * @param context           Context
     * @param previewOrientation Preview orientation
     * @param id                Design element Id the preview is needed of
     * @param index             Index of thr Preview
     * @return Result<DTO, DSErr> of the preview
     */
    public static Result<DTO, DSErr> getPreviewWithIndex(Context context, DataSourceOnlineAssetsTransaction.PreviewOrientation previewOrientation, Id id, int index) {
        try {
            // The id is first reduced to its design element id, then extended with the orientation
            // text and the index as a string, so index 0 adds the child segments orientation and
            // "0".
            Id previewIdWithIndex = Id.createChild(getPreviewId(context, previewOrientation, id), previewOrientation.toString(), index + "");
            ISourceManager.ISource dataSource = SM.get().getSourceBySourceId("SourceOnlineAssets").get();
            return DS.get(dataSource.getDataSource(), previewIdWithIndex);
        } catch (InterruptedException e) {
            return Result.err(DSErr.auto(e));
        }
    }

    /**
     * Extract the design element ID from the previewId
     *
     * @param context Context
     * @param previewOrientation Preview orientation
     * @param previewId          PreviewID the design element ID is needed from
     * @return design element ID, or null if interrupted
     */
    public static String getDesignElementId(Context context, DataSourceOnlineAssetsTransaction.PreviewOrientation previewOrientation, Id previewId) {
        try {
            // Drops the orientation and index segments and returns the last one that remains.
            return getPreviewId(context, previewOrientation, previewId).getLastSegment();
        } catch (InterruptedException e) {
            Log.e(UtilDesignCategories.class, e);
        }

        return null;
    }

    /**
     * The preview orientation is needed to fetch the correct preview (landscape, portrait or square)
     *
     * @param context   Context
     * @param articleId ArticleId. For this Article the orientation will be returned.
     * @return PreviewOrientation
     */
    public static DataSourceOnlineAssetsTransaction.PreviewOrientation getPreviewOrientation(Context context, int articleId) {
        // per default portrait
        try {
            List<ArticleCategory> categories = AbsApplicationCewe.getCeweResources(context).getArticleProvider().getArticleCategories(articleId);
            // Landscape is checked before Portrait, so an article in both categories gets
            // landscape previews.
            if (categories.contains(ArticleCategory.Landscape)) {
                return DataSourceOnlineAssetsTransaction.PreviewOrientation.LANDSCAPE;
            } else if (categories.contains(ArticleCategory.Portrait)) {
                return DataSourceOnlineAssetsTransaction.PreviewOrientation.PORTRAIT;
            } else if (categories.contains(ArticleCategory.Quadratic) || categories.contains(ArticleCategory.PureBook)) {
                return DataSourceOnlineAssetsTransaction.PreviewOrientation.SQUARE;
            }
        } catch (EntityNotFoundException e) {
            // An unknown article throws here instead of falling back to portrait; an interruption
            // is only logged and falls through to the portrait default.
            throw new RuntimeException("The selected article is not supported!");
        } catch (InterruptedException e) {
            Log.e(UtilDesignPreviews.class, e);
        }

        return DataSourceOnlineAssetsTransaction.PreviewOrientation.PORTRAIT;
    }

    /**
     * There are Ids with Id of the design element or of the concrete preview.
     *
     * @param context           Context
     * @param previewOrientation Orientation
     * @param id                 Id
     * @return Id of the preview
     */
    private static Id getPreviewId(Context context, DataSourceOnlineAssetsTransaction.PreviewOrientation previewOrientation, Id id) throws InterruptedException {
        // is the Id from an Onlineasset datasource?
        int dropLastSegments = id.getDataSourceId().equals("onlineassets") ? 2 : 1;
        // An onlineassets id loses its last two segments only when the second to last one equals
        // the orientation, so [x, y, PORTRAIT, 0] becomes [x, y] and an id without them is kept as
        // it is. Ids from other sources always lose one segment.
        if (dropLastSegments == 2 && !id.getSegment(id.getSegmentCount() - 2).equals(previewOrientation.toString())) {
            dropLastSegments = 0;
        }

        if (dropLastSegments > 0) {
            String segments[] = new String[id.getSegmentCount() - dropLastSegments];
            for (int i = 0; i < id.getSegmentCount() - dropLastSegments; i++) {
                segments[i] = id.getSegment(i);
            }
            // The kept segments are rebuilt into an Id through the CEWE resources.
            id = Id.create(AbsApplicationCewe.getCeweResources(context).getResources(), segments);
        }

        return id;
    }

    public static DLCManager.DesignStyleMeta findMetaForId(Context context, DataSourceOnlineAssetsTransaction.PreviewOrientation previewOrientation, Id id) {
        // A null design element id from an interruption makes the overload below return null.
        return findMetaForId(context, getDesignElementId(context, previewOrientation, id));
    }

    public static DLCManager.DesignStyleMeta findMetaForId(Context context, String designElementId) {
        if (designElementId == null) {
            return null;
        }
        DLCManager dlcManager;
        try {
            dlcManager = AbsApplicationCewe.getCeweResources(context).getDlcManager();
            // Scans the local styles in order and returns the first one whose design element id
            // matches; an I/O failure is rethrown as unchecked, and an interruption restores the
            // flag and returns null.
            for (DLCManager.DesignStyleMeta design : dlcManager.getAllLocallyPresentDesignStyles()) {
                if (design.getDesignElementId().equals(designElementId)) {
                    return design;
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    private static List<Id> getAdditionalPreviewIds(Context context, DataSourceOnlineAssetsTransaction.PreviewOrientation previewOrientation, DTO dto) {
        // The first preview is already in the dto. Only all other previews are needed.
        // The number of previews can be found in the tags
        String tagKeyBegin = "style_preview_count-" + previewOrientation.toString().toLowerCase();
        int numberOfPreviews = 0;

        // A tag ending in "-3" gives a count of 3, so indices 1 and 2 are fetched. A later
        // matching tag overrides an earlier one, and a suffix that is not a number makes
        // Integer.valueOf throw.
        if (dto.getAbstraction(DTTags.class).isOk()) {
            for (String tag : dto.getAbstraction(DTTags.class).get().getValue()) {
                if (tag.startsWith(tagKeyBegin)) {
                    numberOfPreviews = Integer.valueOf(tag.substring(tag.lastIndexOf('-') + 1, tag.length()));
                }
            }
        }

        List<Id> list = new ArrayList<>();
        Id id = dto.get(DTId.class).get();
        // A count of 0 or 1 fetches nothing; failed previews are printed and left out.
        for (int i = 1; i < numberOfPreviews; i++) {
            Result<DTO, DSErr> preview = getPreviewWithIndex(context, previewOrientation, id, i);
            if (preview.isOk()) {
                DTO d = preview.get();
                list.add(d.get(DTId.class).get());
            } else {
                preview.getErr().print();
            }
        }

        return list;
    }

    public static List<Id> getPreviewIds(Context context, DataSourceOnlineAssetsTransaction.PreviewOrientation previewOrientation, DTO dto) {
        // might be a design element
        List<Id> ids = new ArrayList<>();
        ids.add(dto.get(DTId.class).get());

        // is this id from the onlineassets?
        if (dto.getDataSourceId().equals("onlineassets")) {
            // get all previews
            ids.addAll(getAdditionalPreviewIds(context, previewOrientation, dto));
        } else {
            // not from onlineassets? check for local availability
            final DLCManager.DesignStyleMeta designStyleMeta = findMetaForId(context, previewOrientation, dto.get(DTId.class).get());
            // A matching local style replaces the single id with all of that style's previews for
            // the orientation; with no match, only the DTO's own id is returned.
            if (designStyleMeta != null) {
                ids.clear();
                ids.addAll(designStyleMeta.getStylePreviews().get(previewOrientation));
            }
        }

        return ids;
    }

    /**
     * Called from inside the online fetch supplier, on whichever thread runs it, just before the
     * design lists are fetched.
     */
    public interface OnHeavyIOListener {
        void onHeavyIO();
    }
}
