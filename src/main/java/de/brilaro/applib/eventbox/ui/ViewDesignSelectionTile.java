/*
 * Shows a rendered preview of an event box cover for one design as a selectable tile. Its child
 * views are inflated asynchronously, and mLoaded is signalled afterwards. Each setter queues its
 * work with mLoaded.then, so calls made before inflation wait for it. setup starts a background
 * render, replacing any earlier render thread of the tile, through a CachedRenderable keyed by
 * cover image and design. createDesignPreview builds a throwaway empty project in a temp
 * directory, renders its outer cover and deletes the directory.
 */
package de.brilaro.applib.eventbox.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.applib.eventbox.editor.EventBoxProject;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.utils.CachedRenderable;
import de.brilaro.cewe.applib.eventbox.R;
import de.brilaro.cewe.event_box.ProjectDocumentEventBox;
import de.brilaro.cewe.event_box.downloader.EventBoxStyleDownloader;
import de.brilaro.cewe.grendelppm.PreviewWidget;
import de.brilaro.cewe.grendelppm.context.decoder.ImageInputDecoder;
import de.brilaro.cewe.grendelppm.context.style.RenderMode;
import de.brilaro.cewe.grendelppm.widget.WidgetGroup;
import de.brilaro.cewe.grendelppm.widget.WidgetProject;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.event_boxes.ConstructionManualEventBox;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.core.io.UtilFile;
import de.brilaro.core.log.Log;
import de.brilaro.dsError.GlobalErrorQueue;

import java.io.File;
import java.util.concurrent.Semaphore;

import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.implementations.VFSSubPath;

public class ViewDesignSelectionTile extends LoadingFrame {

    /**
     * Two permits, shared by every tile and handed to each CachedRenderable.
     */
    static Semaphore    sRenderSemaphore    =   new Semaphore(2);

    private View                mTest;
    private AppCompatCheckBox   mCheckBox;
    private AppCompatImageView  mImage;
    private AppCompatImageView  mWarning;

    private View                mContent;

    /**
     * Render thread of the latest setup call; switchThread replaces it on the next call.
     */
    private Thread              mThread =   null;

    public ViewDesignSelectionTile(Context context) {
        this(context, null, 0);
    }

    public ViewDesignSelectionTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Gate between asynchronous inflation and the setters; work queued with then goes through
     * main::runLater.
     */
    private TriggerCondition mLoaded    =   new TriggerCondition(main::runLater);

    private void init() {
        setAspectRatio(4.f/3.f);
        setFixedAxis(1);

        // Inflated with attachToRoot false; mContent is shown only later, by switchToView in
        // setImage.
        UIController.asyncViewInit(() -> {
            View inflated   =   LayoutInflater.from(getContext())
                    .inflate(R.layout.design_selection_adv_view, this, false);

            mContent        =   inflated;
            mImage          =   inflated.findViewById(R.id.design_selection_image);
            mCheckBox       =   inflated.findViewById(R.id.design_selection_checkbox);

            mWarning        =   inflated.findViewById(R.id.design_selection_nonlive_warning);

            mWarning.setOnClickListener(view -> {
                Dlg.showMessage(getContext(), "Non whitelist").show();
            });

            mTest           =   inflated.findViewById(R.id.design_selection_test_warning);
            mTest.setOnClickListener(view ->{
                Dlg.showMessage(getContext(), "Feature: Test").show();
            });

            // Signalled last, so queued setters find every view field assigned.
            mLoaded.signal();
        });
    }

    @Override
    public void setSelected(boolean selected) {
        mLoaded.then(() -> {
            mCheckBox.setChecked(selected);
            invalidate();
        });
    }

    /**
     * Synchronized on mLoaded and checks isSignaled first, so before inflation it reports false
     * instead of touching an unassigned checkbox.
     */
    @Override
    public boolean isSelected() {
        synchronized (mLoaded) {
            if (mLoaded.isSignaled()) {
                return mCheckBox.isChecked();
            }
            return false;
        }
    }

    public void setTest(boolean test){
        mLoaded.then(() -> {
            mTest.setVisibility   (test ? View.VISIBLE : View.GONE);
        });
    }

    public void setWarning(boolean warning){
        mLoaded.then(() -> {
            // INVISIBLE keeps the warning's space in the layout, while the test marker uses GONE.
            mWarning.setVisibility  (warning    ?   View.VISIBLE    :   View.INVISIBLE);
        });
    }

    public void setImage(Bitmap bitmap){
        mLoaded.then(() -> {
            mImage.setImageBitmap(bitmap);
            //set image

            //end loadingView
            switchToView(mContent, null);

            requestLayout();
        });
    }

    /**
     * Synchronized, so concurrent calls replace mThread one at a time. The loop retries until the
     * render succeeds, the thread is interrupted, or error handling gives up. If
     * GlobalErrorQueue.handleErrorOrThrow returns, the render is tried again. If it throws, the
     * error is logged, and then either onNonRecoverableError runs or a RuntimeException ends the
     * thread.
     */
    public synchronized void setup(int article, EventBoxStyleDownloader.DesignElement design, Id coverImage,
                                   Runnable onNonRecoverableError) {

        mThread = ThreadUtils.switchThread(mThread, () -> {
            switchToLoadingView();

            while (true) {
                try {
                    // The cache key below is the cover hash plus the design id hash times 1137, or
                    // plus 1131 without a design: cover hash 10 and design hash 2 give 2284, and
                    // no design gives 1141; coverImage must not be null.
                    Interrupt.check();
                    // the cache key combines design and cover image
                    setImage((new CachedRenderable(getContext(), sRenderSemaphore,
                            coverImage.hashCode() + ((design != null) ? ((design.designElementId.hashCode() * 1137)) : 1131),
                            ()  ->  createDesignPreview(article,
                                    (design != null)    ?   design.designElementId  :   null,
                                    coverImage)))
                            .render());

                    return;
                } catch (Throwable tw) {
                    // An interrupt anywhere in the cause chain ends the thread quietly, skipping
                    // error handling.
                    if (Interrupt.traceContainsInterrupt(tw)) {
                        return;
                    }
                    try {
                        GlobalErrorQueue.handleErrorOrThrow(getContext(), tw);
                    } catch (Throwable alwaysTw) {
                        Log.e(ViewDesignSelectionTile.class, alwaysTw);
                        if (onNonRecoverableError == null) {
                            throw new RuntimeException(alwaysTw);
                        } else {
                            onNonRecoverableError.run();
                            return;
                        }

                    }
                }
            }
        });
    }

    private Bitmap createDesignPreview(int article, String design, Id frontImageId){
        File dir;
        try {
            // createTempFile reserves a unique name; the file is then deleted and recreated as a
            // directory with an "artwork" subfolder for the project.
            dir = File.createTempFile("boxDesign","");
            dir.delete();
            dir.mkdirs();

            (new File(dir, "artwork")).mkdirs();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        try {
            try {
                //just create an artwork project

                VFSSubPath  path        =   new VFSSubPath("tmpX",
                        VFS.getDefault(),
                        Path.parse(dir.getAbsolutePath()).get());

                ProjectDocumentEventBox box = EventBoxProject.createEmptyProject(getContext(),
                        article, design, path, frontImageId);

                ConstructionManualEventBox constructionManualEventBox =

                        AbsApplicationCewe.getCeweResources(getContext())
                                .getConstructionManualsProvider()
                                .getConstructionManualEventBox(article);


                // Example: an outer page of 1200 by 900 gives a ratio of about 1.33, so the bitmap
                // below is 800 by 600.
                float widthToHeight =
                        constructionManualEventBox.getOuterPage().getWidth() * 1f
                                / constructionManualEventBox.getOuterPage().getHeight();


                // Merges the global data sources with the temp project path, so the image decoder
                // can resolve files from both.
                DataSourcePool pool =   DataSourcePool.merge(SourceManager.getDSP(), DataSourcePool.create(path));
                int         size    =   600;

                // Only the OuterCover group is rendered, 600 pixels high and as wide as the outer
                // page's ratio allows.
                return GlobalErrorQueue.call(getContext(),
                        () -> PreviewWidget.renderWidgetBitmapOrThrow(getContext(),
                                (int) (size * widthToHeight), size,
                                new WidgetProject(
                                        new ImageInputDecoder(pool, false),
                                        RenderMode.getPreview(),
                                        new WidgetGroup(
                                                box.getGroup(GroupId.OuterCover)))));

            } catch (Throwable throwable) {
                throw new RuntimeException("Somethings wrong", throwable);
            }
            finally {
                // The temp directory is removed whether rendering succeeds or fails.
                UtilFile.deleteRecursive(dir);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
