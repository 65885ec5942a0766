/*
 * Turns the exception that an area's parent document stores for that area into a clickable info.
 * If there is no exception, or it was caused by an interrupt, getInfo returns no info. Otherwise a
 * DSErr in the cause chain goes to handleDSErr, a DecErr gives a decoding-error info, and anything
 * else fails the returned task. handleDSErr asks the source manager for an error handler for the
 * image or linked video id and wraps it in an info. When that info is clicked, the handler
 * receives similar failed ids and a remove button; when it finishes, the area is re-rendered.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.infoproviders;

import android.content.Context;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.filter.effects.FilmStrip;

import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.ErrHandlerBuilder;
import de.brilaro.android.sourcemanager.IErrorHandler;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.AbsPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.utils.DSStateChecker;
import de.brilaro.cewe.ppm.AreaSubType;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.PropertiesVideo;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import std.Err;
import std.Lang;
import std.None;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSBlobLocator;

public class AIP_Err implements IAreaInfoProvider
{
    /**
     * Provides the Android context for the decoding info and is passed to the source manager when
     * an error handler is requested.
     */
    private final ContextProvider mCP;

    /**
     * Used by the handler callbacks to reach the project document, selection, deletion, content
     * removal and rendering.
     */
    private final AbsPrjEngineCtrl mPrjEngineCtrl;

    public AIP_Err(ContextProvider cp, AbsPrjEngineCtrl prjEngineCtrl)
    {
        mCP = cp;
        mPrjEngineCtrl = prjEngineCtrl;
    }

    @Override
    public Task<Optional<IAreaInfoProvider.IAreaInfo>> getInfo(Area area)
    {
        ProjectDocument prj = area.getParentDocument();
        // Without a parent document no stored exception can be looked up, so e stays null and no
        // info is produced.
        Throwable e = prj == null ? null : prj.getException(area.getId());
        // Exceptions whose trace contains an interrupt are not reported to the user.
        if (e == null || Interrupt.traceContainsInterrupt(e))
        {
            return Task.create(Result.ok(Optional.none()));
        }
        
        Log.d(getClass(), "Setting up info for exception", e);
        
        final Task.SettableTask<Optional<IAreaInfoProvider.IAreaInfo>> res = Task.SettableTask
                .create();
        
        // The DSErr check runs first, so a trace that holds both a DSErr and a DecErr is handled
        // as a data-source error.
        if (Lang.traceContains(e, DSErr.class))
        {
            handleDSErr(area, e, res);
        }
        else if (Lang.traceContains(e, DecErr.class))
        {
            // The first DecErr in the trace is the one kept, and the task completes at once.
            res.set(Result.ok(Optional.some((IAreaInfo)new AreaInfoDecodingError(mCP.getContext(), (DecErr) Lang.firstInTrace(e, DecErr.class)))));
        }
        else
        {
            // Any other exception fails the task, with the original as the cause, so callers get
            // an error rather than an empty info.
            res.set(AsyncErr.failed(new Err(new Throwable(), e)));
        }

        return res;
    }
    
    /**
     * Info for images that could not be decoded. It uses the broken-image icon from the
     * source-manager library, is not always visible and is not a warning.
     */
    static class AreaInfoDecodingError implements IAreaInfoProvider.IAreaInfo {
        DecErr mErr;
        Context mContext;
        
        public AreaInfoDecodingError(Context context, DecErr e) {
            mErr = e;
            mContext = context;
        }
        
        @Override
        public int getIcoResId()
        {
            return de.brilaro.android.sourcemanager.R.drawable.ic_broken_image_white_36dp;
        }

        public Task<Optional<DTO>> onClickInfo() {
            // The dialog is built and shown on the main executor. The empty result is returned as
            // soon as the dialog is shown, not when it closes, unlike the dismissal-bound tasks of
            // the emoji and resolution infos.
            return Task.create(Exec.inMain(), () -> {
                Dlg.buildMessage(mContext).setMessage(R.string.error_decoding_image).addButtonOk(new OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                }).create().show();;
                return Result.ok(Optional.none());
            });
        };

        @Override
        public boolean isWarning()
        {
            return false;
        }
        

        @Override
        public boolean isAlwaysVisible()
        {
            return false;
        }
    };

    /**
     * Every path sets resAreaInfo: empty for non-image areas or when no id is found, the lookup
     * error if no handler can be obtained, otherwise an info that wraps the handler.
     */
    protected void handleDSErr(final Area area, final Throwable exception,
            Task.SettableTask<Optional<IAreaInfoProvider.IAreaInfo>> resAreaInfo)
    {
        if (!area.hasAbstraction(AreaImage.class))
        {
            resAreaInfo.set(Result.ok(Optional.none()));
            return;
        }
        
        // By default the failing resource is the area's image id.
        Id dataSourceId = area.getAbstraction(AreaImage.class).getImage();
        // For a QR-code area used as video storage, the id becomes the URI of the first video
        // property whose area-set meta equals one of the area's meta markers. The labelled break
        // leaves both loops at that match. For example, with markers m1 and m2 and a video
        // property tagged m2, the id is that video's URI. If nothing matches, the image id stays.
        if (area.getMarkers().get(Markers.Namespace.AREA_SUBTYPE, AreaSubType.class).has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE)) {
            Iterable<String> videoMeta = area.getMarkers().get(Markers.Namespace.AREA_SET_META);
            metaLoop:
            for (String meta : videoMeta) {
                for (PropertiesVideo v : area.getParentDocument().getProperties(PropertiesVideo.class)) {
                    if (meta.equals(v.getAreaSetMeta())) {
                        dataSourceId = v.getVideoURI();
                        break metaLoop;
                    }
                }
            }
            
        }
        
        // Without an id no error handler can be requested, so the area gets no info.
        if (dataSourceId == null) {
            resAreaInfo.set(Result.ok(Optional.none()));
            return;
        }

        // The handler is looked up asynchronously, and its result is handled on the main executor.
        final Task<IErrorHandler> resHandler = SM.get()
                .getErrHandler(mCP, dataSourceId, exception);
        resHandler.whenDone(Exec.inMain(), r -> {
            // A failed lookup passes its error unchanged to the info task.
            if (!r.isOk())
            {
                resAreaInfo.set(Result.err(r.getErr()));
                return Result.none();
            }

            final IErrorHandler errHandler = r.get();
            resAreaInfo.set(Result.ok(Optional.some(new IAreaInfoProvider.IAreaInfo()
            {
                @Override
                public int getIcoResId()
                {
                    // The icon comes from the handler, so it depends on the kind of data-source
                    // failure.
                    return errHandler.getIcoResId();
                }

                @Override
                public Task<Optional<DTO>> onClickInfo()
                {
                    // resDTO is completed only by onFailed or onSuccessful; onStart leaves it
                    // pending.
                    Task.SettableTask<Optional<DTO>> resDTO = Task.SettableTask.create();
                    errHandler.handleError(new IErrorHandler.OnHandleErrorListener()
                    {

                        @Override
                        public List<Id> getSimilarFails(Id id, Err err)
                        {
                            // Similar failures can be searched only in a loaded ProjectDocument;
                            // otherwise the list is empty.
                            if (!(mPrjEngineCtrl.getData() instanceof ProjectDocument))
                            {
                                return new ArrayList<>();
                            }
                            
                            // Only a ResourceNotFound DSErr in the trace starts a search; any
                            // other error gives an empty list.
                            return Lang.matchTrace(err, Lang.unmatched((e) -> new ArrayList<Id>()),
                                    Lang.is(DSErr.class, DSErr.DSErrType.ResourceNotFound, dsErr ->
                                    {
                                        Optional<ISourceManager.ISource> optionalSource = SourceManager.get()
                                                .guessSourceByDataSourceId(id.getDataSourceId());
                                        // A source counts as blob-backed when it can be guessed
                                        // from the failed id's data source id and offers a
                                        // DSBlobLocator abstraction. An unknown source counts as
                                        // not blob-backed.
                                        boolean isBlobSource = optionalSource.isPresent() ? optionalSource.get().getDataSource().execute(DataSource.IsolationLevel.None, tx -> tx.getAbstraction(DSBlobLocator.class)).isOk() : false;
                                        String dataSourceId = id.getDataSourceId();

                                        final ProjectDocument prjDoc = (ProjectDocument) mPrjEngineCtrl.getData();
                                        List<Id> imageIds = new ArrayList<>();

                                        // Walks every image area in every group, skipping empty
                                        // images, the failed id itself and images from other data
                                        // sources.
                                        for (Group g : prjDoc.getGroups())
                                        {
                                            for (Area a : g.getSortedAreas())
                                            {
                                                if (!a.hasAbstraction(AreaImage.class))
                                                {
                                                    continue;
                                                }

                                                AreaImage ai = a.getAbstraction(AreaImage.class);
                                                if (ai.isEmpty() || ai.getId().equals(id)
                                                        || !ai.getId().getDataSourceId()
                                                                .equals(dataSourceId))
                                                {
                                                    continue;
                                                }
                                                
                                                // For blob sources, only images whose own stored
                                                // exception is ResourceNotFound are collected. For
                                                // other sources every remaining image from the same
                                                // data source is collected. For example, with two
                                                // other images from the same source and one of them
                                                // missing, a blob source yields one id and a
                                                // non-blob source yields two.
                                                if (isBlobSource) {
                                                    Throwable e = prjDoc.getException(a.getId());
                                                    Lang.matchTrace(e, Lang.unmatched(other -> {
                                                        return None.NIL;
                                                    }), Lang.is(DSErr.class,  DSErr.DSErrType.ResourceNotFound, notFound -> {
                                                        imageIds.add(ai.getId());
                                                        return None.NIL;
                                                    }));
                                                } else {
                                                    imageIds.add(ai.getId());
                                                }
                                            }
                                        }

                                        return imageIds;
                                    }));
                        }

                        @Override
                        public List<ErrHandlerBuilder.ButtonData> getAdditionalSearchDialogButtons(
                                final Id failedId, Err err)
                        {
                            // fixed content can't be removed, so no remove button is offered
                            if (area.getMarkerHelper().isFixedRemovalContent())
                                return new ArrayList<>();

                            // Exactly one extra button is offered. Its label says video or image
                            // depending on whether the area's meta markers match a video property.
                            List<ErrHandlerBuilder.ButtonData> buttons = new ArrayList<>();
                            ErrHandlerBuilder.ButtonData bd = new ErrHandlerBuilder.ButtonData();
                            String videoMetaTag = getVideoMetaTag(area);
                            boolean isVideo = videoMetaTag != null;
                            if (isVideo)
                            {
                                bd.label = mPrjEngineCtrl.getController().getContext()
                                        .getString(R.string.filesearch_remove_video);
                            }
                            else
                            {
                                bd.label = mPrjEngineCtrl.getController().getContext()
                                        .getString(R.string.filesearch_remove_image);
                            }
                            bd.onClickListener = (v) ->
                            {
                                // The areas sharing the meta tag are gathered before the area is
                                // selected and changed.
                                AreaHelper helper = AreaHelper.CreateWithProject(
                                        (CWProject) mPrjEngineCtrl.getEngineEdit().getProject());
                                List<Area> affectedAreas = helper.findAreasWithSameMeta(area,
                                        videoMetaTag);

                                // The area is selected first because delete and removeContent take
                                // no area argument and act on the controller's current state.
                                mPrjEngineCtrl.select(area.getId());
                                if (isVideo)
                                {
                                    // Video areas are deleted as a whole; image areas only lose
                                    // their content.
                                    mPrjEngineCtrl.delete();
                                }
                                else
                                {
                                    mPrjEngineCtrl.getEngineEdit().removeContent();
                                }

                                if (affectedAreas.size() > 0)
                                {
                                    // remove the film strip effect from the first area with the same meta
                                    AreaImage ai = affectedAreas.get(0)
                                                                        .getAbstraction(AreaImage.class);
                                    List<FilterSettings> filterList = ai.getImageEffects();
                                    if (filterList != null)
                                    {
                                        // Only the first FilmStrip setting is removed, through the
                                        // iterator so the list can shrink during the walk. The
                                        // list is then written back with setImageEffects so the
                                        // area gets the change.
                                        Iterator<FilterSettings> it = filterList.iterator();
                                        while (it.hasNext())
                                        {
                                            FilterSettings f = it.next();
                                            
                                            if (f instanceof FilmStrip.SettingsFilmStrip)
                                            {
                                                it.remove();
                                                break;
                                            }
                                        }
                                        ai.setImageEffects(filterList);
                                    }
                                }

                            };
                            buttons.add(bd);
                            return buttons;
                        }

                        // Returns the first area-set meta marker that matches a video property of
                        // the parent document, or null. Null is how the button code tells an image
                        // area from a video area.
                        private String getVideoMetaTag(Area a)
                        {
                            Iterable<String> videoMeta = a.getMarkers().get(Markers.Namespace.AREA_SET_META);
                            for (String meta : videoMeta)
                            {
                                for (PropertiesVideo v : a.getParentDocument().getProperties(
                                        PropertiesVideo.class))
                                {
                                    if (v.getAreaSetMeta().equals(meta))
                                    {
                                        return meta;
                                    }
                                }
                            }
                            return null;
                        }

                        @Override
                        public void onFailed(Id id, Err err)
                        {
                            // Fails the click task and records the error for the id in the shared
                            // DSStateChecker. It then forces a re-render of this area and
                            // invalidates the controller so the new state is drawn.
                            resDTO.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, err)));
                            DSStateChecker.get().setError(id, err.asException());
                            
                            mPrjEngineCtrl.getEngineRender().forceUpdate(area.getId());
                            mPrjEngineCtrl.invalidate();
                        }

                        @Override
                        public void onSuccessful(Id id, DTO data)
                        {
                            // Completes the click task with the loaded data, requests a redraw,
                            // and clears the error recorded for the id.
                            resDTO.set(Result.ok(Optional.some(data)));
                            mPrjEngineCtrl.getEngineRender().forceUpdate(area.getId());
                            mPrjEngineCtrl.invalidate();
                            DSStateChecker.get().setError(id, null);
                        }

                        // Nothing needs doing when the handler starts; resDTO keeps waiting for
                        // success or failure.
                        @Override
                        public void onStart(Id id)
                        {
                        }

                    });
                    return resDTO;
                }

                @Override
                public boolean isAlwaysVisible()
                {
                    // Only PermissionDenied or ResourceNotFound in the trace make this info always
                    // visible; other data-source errors give false.
                    return Lang.matchTrace(exception, Lang.unmatched(other -> Boolean.FALSE),
                            Lang.is(DSErr.class, DSErr.DSErrType.PermissionDenied, dsErr -> Boolean.TRUE),
                            Lang.is(DSErr.class, DSErr.DSErrType.ResourceNotFound, dsErr -> Boolean.TRUE));
                }

                @Override
                public boolean isWarning()
                {
                    return false;
                }
            })));
            return Result.none();
        });
    }

}
