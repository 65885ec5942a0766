package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render;

import android.graphics.Color;
import android.util.Pair;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.Rect;
import com.brilaro.wdg.filter.FilterSettings;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageCache;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageCacheKVStoreAndroid;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IGroupPreviewEngine;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaDrawing;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.AreaSVGCalendarium;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.NamedThreadFactory;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.log.Log;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidPaint;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Draws group previews for product previews.
 * Previews have to be created in advance by calling createGroupPreviews(w,h). Its up to the app context
 * to destroy this engine, if not needed. Previews are kept in a persistent cache. Each GroupPreview
 * Hash will be stored in order to detect changes to Group. If possibly changed,
 * invalidateGroupPreview(id) has to be called
 * to make shure a consistent state
 */
public class GPE_Cewe<PrjDocument extends ProjectDocument> implements IGroupPreviewEngine<ICanvas, IPaint, GroupId> {

    /**
     * Needed for rendering previews
     */
    private final PRE_Cewe mEngineRenderPreview;
    /**
     * Maps each group to a hash of its content to find out,
     * if a group changed
     */
    private HashMap<GroupId, Integer> mLongKeys;
    /**
     * And Object to lock the rendership of previews
     */
    private Object mRunRenderPreviewLock;
    /**
     * And Object to lock the cache
     */
    private Object mCacheLock;
    /**
     * Project to preview
     */
    private final CWProject<PrjDocument> mProject;
    /**
     * PreviewEngineListener, if available
     */
    private PreviewEngineListener mListener;

    /**
     * Thread pool for rendering preveiws
     */
    private final ExecutorService mThreadPoolRenderPreviews;

    /**
     * Pending Runnable for re-rendering the previews
     */
    private Runnable mRunRenderPreviews;

    /**
     * Persistent cache for preview images
     */
    private ImageCache mPreviewCache;

    /**
     * Preview width
     */
    private Integer mPreviewWidth;

    /**
     * Preview height
     */
    private Integer mPreviewHeight;

    /**
     * Holds the last rendered group previews
     * Follows a cyclic order for storing and deleting old cached images
     */
    private final Pair<GroupId, IBitmap>[] mRAMCache;

    /**
     * Iterator for cyclic cache access
     */
    private int mRAMCacheIdx;

    /**
     * Holds destroy status
     */
    private boolean mDestroyed = false;

    /**
     * Background color of preview
     */
    private int mBackgroundColor;

    /**
     * Thread group for forked invalidation work
     */
    private ThreadGroup mThreads;

    /**
     * Debug switch for disabling the cache
     */
    private final static boolean DEBUG_DISABLE_CACHE = false;

    private IBitmap loadingBitmap;
    private IBitmap mLoadingPreview;
    private IPaint mLoadingPaint;
    private IPaint mPreviewTextPaint;

    private IGraphics mGraphics;
    private UIController mUiController;

    @Override
    public void draw(ICanvas canvas, IPaint paint, GroupId grpId) {
        // Nothing is drawn until createGroupPreviews has set the size, and nothing after destroy.
        if (mPreviewWidth == null || mDestroyed)
            return;
        // Returns either a cached preview or the reused loading placeholder, so the bitmap is
        // never null here.
        IBitmap bmp = getPreview(mLoadingPreview, grpId);
        int draw_x, draw_y;
        draw_x = 0;
        draw_y = 0;

        canvas.drawBitmap(bmp, draw_x, draw_y, paint);

    }

    @Override
    public void createGroupPreviews(int previewWidth, int previewHeight) {
        // The size is set before rendering starts, because the background task and getPreview both
        // read these fields.
        if (mLoadingPreview != null)
            mLoadingPreview.destroy();
        mLoadingPreview = mGraphics.createBitmap(previewWidth, previewHeight);
        this.mPreviewWidth = previewWidth;
        this.mPreviewHeight = previewHeight;

        mPreviewTextPaint = mGraphics.createPaint();
        mPreviewTextPaint.setColor(Color.BLACK);
        mPreviewTextPaint.setTextSize(UIProperties.dipToPix(12));
        // Rendering runs asynchronously on the single-thread pool, so this returns before any
        // preview exists.
        renderPreviews();
    }

    /**
     * Starts rendering of previews
     */
    private void renderPreviews() {
        // After destroy the pool is shut down, and submitting would throw
        // RejectedExecutionException.
        if (!mThreadPoolRenderPreviews.isShutdown())
            mThreadPoolRenderPreviews.submit(new Callable<Void>() {

                @SuppressWarnings("boxing")
                @Override
                public Void call() throws Exception {
                    try {
                        final List<Group> groups = mProject.getModel().get().getGroups();
                        // Pre-render given group previews with callback

                        int l = groups.size();
                        for (int i = 0; i < l; i++) {
                            // Checked once per group so that destroy stops the loop between
                            // groups, not mid-render.
                            if (mDestroyed)
                                return null;
                            final Group g = groups.get(i);
                            final String key = getKeyShort(g.getId());
                            // Only groups without a persisted image are rendered, so previews
                            // survive restarts and are not redrawn.
                            if (!mPreviewCache.hasImage(key, null)) {
                                try {
                                    IBitmap bmp = mGraphics.createBitmap(mPreviewWidth, mPreviewHeight);
                                    ICanvas c = mGraphics.createCanvas(bmp);
                                    c.drawColor(mBackgroundColor);
                                    mEngineRenderPreview.drawGroupPreview(c, g.getId(), mPreviewWidth, mPreviewHeight, null);
                                    putCachedPreview(g.getId(), bmp);
                                    // The persistent cache has already written the pixels, so the
                                    // temporary bitmap is freed right away.
                                    bmp.destroy();
                                } catch (Throwable e) {
                                    // One failing group is logged and skipped so the remaining
                                    // groups still get previews.
                                    Log.e(this.getClass(), "failed creating preview for group: " + i, e);
                                }
                            }
                            // Inform client about status
                            if (mListener != null)
                                mListener.onPreviewCreated(g.getId(), ((float) i) / l);
                            // Store long key
                            int longKey = getKeyLong(g);
                            // The long key is recorded even when rendering failed, so
                            // invalidateGroupPreview later compares against it.
                            synchronized (mCacheLock) {
                                mLongKeys.put(g.getId(), longKey);
                            }
                        }
                        return null;
                    } catch (Throwable e) {
                        // shutdownNow from destroy interrupts this task, and that is treated as a
                        // normal end rather than an error.
                        if (Interrupt.traceContainsInterrupt(e)) {
                            // interrupted, e.g. by destroy()
                            return null;
                        }
                        throw e;
                    }
                }
            });
    }

    @Override
    public void invalidateGroupPreview(final GroupId grpId) {
        // The work runs in mThreads so that destroy can interrupt and kill it.
        Forked.forkInto(mThreads, () -> {
            try {
                // True only once renderPreviews has recorded a content hash for this group.
                boolean checkGroupLong;
                synchronized (mCacheLock) {
                    checkGroupLong = mLongKeys.containsKey(grpId);
                }

                boolean grpExists;
                int refCheckGroupLong;

                // Check if group exists
                synchronized (mProject.getModel().get()) {
                    // Holds the model lock so that existence and content are read consistently.
                    grpExists = mProject.getModel().get().hasGroup(grpId);
                    // If we try to invalidate, we need to compare current group-long with cached group long
                    refCheckGroupLong = grpExists && checkGroupLong ?
                            getKeyLong(mProject.getModel().get().getGroup(grpId)) : 0;

                }
                // Both caches and mLongKeys change together under mCacheLock so readers see a
                // consistent state.
                synchronized (mCacheLock) {
                    // If the group does not exists anymore, we just delete an already existing group from cache
                    if (checkGroupLong && !grpExists) {
                        mPreviewCache.removeImage(getKeyShort(grpId));
                        // The group is gone, so there is nothing to re-render.
                        return;
                    } else if (checkGroupLong && grpExists) {
                        // If we have a long key map, we have to check if the group long checks match
                        // If they do match, we don't have to invalidate a preview
                        if (mLongKeys.get(grpId) == refCheckGroupLong) {
                            // The hash is unchanged, so the cached preview is still valid and
                            // nothing is dropped.
                            return;
                        }
                    }
                    // We have to invalidate the image
                    mPreviewCache.removeImage(getKeyShort(grpId));

                    // If the group does not exists, we don't have to rerender
                    if (!grpExists)
                        return;

                    // Remove RAM cache
                    for (int i = 0, l = mRAMCache.length; i < l; i++) {
                        // The whole RAM cache is cleared, not just this group, because entries are
                        // matched only by id.
                        Pair<GroupId, IBitmap> item = mRAMCache[i];
                        if (item != null) {
                            // The bitmap is destroyed on the UI thread, after any draw that
                            // already holds it has finished.
                            final IBitmap old = item.second;
                            mUiController.postDelayed(() -> old.destroy(), 0);
                        }
                        mRAMCache[i] = null;
                    }
                    // Plan thread foe rerendering
                    synchronized (mRunRenderPreviewLock) {
                        // Repeated invalidations within the delay collapse into a single scheduled
                        // re-render.
                        if (mRunRenderPreviews == null) {
                            // We don't have an runnable plan for the preview rerendering
                            // so plan it
                            mRunRenderPreviews = new Runnable() {
                                @Override
                                public void run() {
                                    // The field is cleared under the same lock, so a new
                                    // invalidation after this point schedules a fresh run.
                                    synchronized (mRunRenderPreviewLock) {
                                        mRunRenderPreviews = null;
                                        renderPreviews();
                                    }
                                }
                            };
                            // A one second delay batches bursts of edits before renderPreviews
                            // walks all groups again.
                            mUiController.postDelayed(mRunRenderPreviews, 1000);
                        }
                    }
                }
            } catch (Throwable t) {
                // An interrupt from destroy is an expected way to end and is swallowed.
                if (Interrupt.traceContainsInterrupt(t)) {
                    // everything ok
                    return;
                }
                throw t;
            }
        });
    }

    @Override
    public void setListener(PreviewEngineListener l) {
        this.mListener = l;
    }

    public GPE_Cewe(UIController uiController, PRE_Cewe previewRenderEngine, CWProject<PrjDocument> project, int countOfRamCacheElements, int backgroundColor) {
        this.mLongKeys = new HashMap<>();
        this.mCacheLock = new Object();
        this.mRunRenderPreviewLock = new Object();
        // A dedicated group lets destroy interrupt all forked invalidation threads at once.
        this.mThreads = new ThreadGroup(ThreadUtils.getUppermostThreadGroup(), this.getClass().getName());

        this.mGraphics = uiController.getGraphicsForEngines();
        this.mUiController = uiController;
        this.mEngineRenderPreview = previewRenderEngine;
        previewRenderEngine.setProject(project);
        this.mProject = project;
        // A single low-priority thread renders previews one at a time in the background.
        this.mThreadPoolRenderPreviews = Executors.newFixedThreadPool(1, new NamedThreadFactory("rendering group previes", Thread.MIN_PRIORITY, true));
        this.mPreviewCache = new ImageCacheKVStoreAndroid("PersistentCacheElements");
        // The RAM cache is fixed at countOfRamCacheElements slots. A count of zero makes the
        // modulo in getCachedPreview divide by zero.
        this.mRAMCache = new Pair[countOfRamCacheElements];
        this.mRAMCacheIdx = 0;

        mBackgroundColor = backgroundColor;

        loadingBitmap = AndroidBitmap.decodeResource(uiController.getContext(), R.drawable.storyboard_loading);
        mLoadingPaint = new AndroidPaint();
        mLoadingPaint.setAntiAlias(true);

    }


    @Override
    public synchronized void destroy() {
        // Interrupts and the flag come first so running loops stop before resources are released.
        mThreads.interrupt();
        mDestroyed = true;
        mThreadPoolRenderPreviews.shutdownNow();
        // Killing threads can block, so teardown runs off the calling thread.
        Forked.fork(() -> {
            try {
                // Waits for the invalidation threads before the bitmaps they may touch are
                // destroyed.
                Interrupt.killThreadGroup(mThreads);
            } catch (InterruptedException ignored) {
            }

            if (mEngineRenderPreview != null) {
                mEngineRenderPreview.destroy();

            }

            if (mLoadingPreview != null) {
                mLoadingPreview.destroy();
            }


            // Invalidate cache
            for (int i = 0, l = mRAMCache.length; i < l; i++) {
                Pair<GroupId, IBitmap> item = mRAMCache[i];
                if (item != null) {
                    item.second.destroy();
                }
            }
        });
    }

    /**
     * Looks up the preview of a group in the RAM cache first, then in the persistent cache.
     * A preview found in the persistent cache is put into the RAM cache.
     *
     * @param bmp   not used
     * @param grpId the group
     * @return the cached preview or null
     */
    private synchronized IBitmap getCachedPreview(IBitmap bmp, GroupId grpId) {
        // The key depends on the project id, so previews from different projects do not collide in
        // the shared store.
        final String keyShort = getKeyShort(grpId);
        synchronized (mCacheLock) {
            // Try look up in RAM cache
            IBitmap fromMemory = getPreviewCacheRAM(grpId);
            if (fromMemory != null)
                return fromMemory;
            // Try retrieving persistent cached image
            IBitmap cached = mPreviewCache.getImage(keyShort, null);
            if (cached != null) {
                // If we have a cached image, put it into RAM cache, overwriting old items
                if (mRAMCache[mRAMCacheIdx] != null)
                    mRAMCache[mRAMCacheIdx].second.destroy();
                mRAMCache[mRAMCacheIdx++] = new Pair<>(grpId, cached);
                // Wraps the cursor around. With 4 slots the index goes 3, then 0, so the oldest
                // entry is replaced next.
                mRAMCacheIdx %= mRAMCache.length;
            }
            return cached;
        }
    }

    /**
     * Tries to get IBitmap from the preview cache in memory
     *
     * @param grpId the group
     * @return the cached preview or null
     */
    private IBitmap getPreviewCacheRAM(GroupId grpId) {
        for (int i = 0, l = mRAMCache.length; i < l; i++) {
            Pair<GroupId, IBitmap> e = mRAMCache[i];
            // Ids are compared by reference, so an equal but different GroupId instance misses the
            // cache.
            if (e != null && e.first == grpId)
                return e.second;
        }
        return null;
    }

    /**
     * Puts an IBitmap of a preview into the cache
     *
     * @param grpId the group
     * @param bmp   the preview
     */
    private void putCachedPreview(GroupId grpId, IBitmap bmp) {
        final String keyShort = getKeyShort(grpId);
        synchronized (mCacheLock) {
            // Written under mCacheLock so it does not interleave with invalidation removing the
            // same key.
            mPreviewCache.putImage(keyShort, null, null, bmp, false);
        }
    }

    private final String getKeyShort(GroupId grpId) {
        // The key is the project id followed by the group name, so it is stable across sessions.
        return mProject.getId() + grpId.name();
    }

    private final int getKeyLong(Group grp) {
        // Locks the document, then the group, so the areas cannot change while the hash is built.
        synchronized (grp.getParentDocument()) {
            synchronized (grp) {
                // A polynomial hash over geometry and content. Any change in position, size,
                // rotation, image, filters or matrix normally changes the result.
                int cwyKey = 37;
                for (Area a : grp.getSortedAreas()) {
                    // floatToIntBits hashes the exact bit pattern, so even tiny coordinate changes
                    // alter the key.
                    cwyKey = 37 * cwyKey + Float.floatToIntBits(a.getLeft());
                    cwyKey = 37 * cwyKey + Float.floatToIntBits(a.getTop());
                    cwyKey = 37 * cwyKey + Float.floatToIntBits(a.getWidth());
                    cwyKey = 37 * cwyKey + Float.floatToIntBits(a.getHeight());
                    cwyKey = 37 * cwyKey + Float.floatToIntBits(a.getRotation());

                    if (a.hasAbstraction(AreaImage.class)) {
                        AreaImage im = a.getAbstraction(AreaImage.class);
                        if (im.getImage() != null) {
                            cwyKey = 37 * cwyKey + im.getImage().hashCode();
                            List<FilterSettings> fxs = im.getImageEffects();
                            if (fxs != null)
                                for (FilterSettings fx : fxs)
                                    cwyKey = 37 * cwyKey + fx.hashCode();
                            float[] mtx = new float[9];
                            im.getImageMatrix(mtx);
                            for (float x : mtx)
                                cwyKey = 37 * cwyKey + Float.floatToIntBits(x);
                        }
                    } else if (a.hasAbstraction(AreaHtml.class)) {
                        AreaHtml im = a.getAbstraction(AreaHtml.class);
                        if (im.getFormattedText() == null) {
                            // An area with no text adds only its geometry to the hash.
                            continue;
                        }
                        cwyKey = 37 * cwyKey + im.getFormattedText().hashCode();
                    } else if (a.hasAbstraction(AreaDrawing.class)) {
                        AreaDrawing drw = a.getAbstraction(AreaDrawing.class);
                        float[] mtx = new float[9];
                        // The matrix is hashed before the emptiness check, so moving an empty
                        // drawing still changes the key.
                        drw.getDrawingMatrix(mtx);
                        for (float x : mtx)
                            cwyKey = 37 * cwyKey + Float.floatToIntBits(x);
                        if (drw.isEmpty()) {
                            continue;
                        }
                        cwyKey = 37 * cwyKey + drw.getDrawing().toString().hashCode();
                    } else if (a.hasAbstraction(AreaSVG.class)) {
                        AreaSVG im = a.getAbstraction(AreaSVG.class);
                        if (im.getSVG() == null) {
                            continue;
                        }
                        cwyKey = 37 * cwyKey + im.getSVG().hashCode();

                    } else if (a.hasAbstraction(AreaSVGCalendarium.class)) {
                        AreaSVGCalendarium im = a.getAbstraction(AreaSVGCalendarium.class);
                        if (im.getSVG() == null) {
                            continue;
                        }
                        cwyKey = 37 * cwyKey + im.getSVG().hashCode();

                    } else if (a.hasAbstraction(AreaProductionBackground.class)) {
                        AreaProductionBackground bg = a.getAbstraction(AreaProductionBackground.class);
                        if (bg.getBackground() == null) {
                            continue;
                        }
                        cwyKey = 37 * cwyKey + bg.getBackground().hashCode();
                    }
                }
                return cwyKey;
            }
        }
    }

    private void drawLoadingPreview(ICanvas c, GroupId groupId) {
        c.drawColor(mBackgroundColor);

        // The placeholder is inset 5 dip on every side. With a 100 px preview at 2x density it
        // covers 10 to 90.
        Rect loadingRect = new Rect(UIProperties.dipToPix(5f) + 0, UIProperties.dipToPix(5f) + 0, mPreviewWidth - UIProperties.dipToPix(5f), mPreviewHeight - UIProperties.dipToPix(5f));

        Rect loadingRectSrc = new Rect(0, 0, loadingBitmap.getWidth(), loadingBitmap.getHeight());
        c.drawBitmap(loadingBitmap, loadingRectSrc, loadingRect, mLoadingPaint);

    }

    /**
     * Returns the cached preview, or if not cached a bitmap showing the loading image
     *
     * @param convertBitmap Filled and maybe be used for transfer data, may be NULL
     * @param grpId         the group
     * @return the preview bitmap
     */
    private IBitmap getPreview(IBitmap convertBitmap, GroupId grpId) {
        // createGroupPreviews must run first, because the preview size is unknown until then.
        if (mPreviewWidth == null)
            throw new IllegalStateException("You have to preload the group previews first by calling preloadGroupPreviews");

        // Retrieve cached image
        IBitmap image = getCachedPreview(convertBitmap, grpId);
        if (image != null)
            return image;

        // We do not have a cached image --> Show loadingWidget
        if (convertBitmap == null) {
            convertBitmap = mGraphics.createBitmap(mPreviewWidth, mPreviewHeight);
        } else if (convertBitmap.getWidth() != mPreviewWidth || convertBitmap.getHeight() != mPreviewHeight) {
            throw new IllegalStateException("Size of preview and convert bitmap is not the same.");
        }

        ICanvas c = mGraphics.createCanvas(convertBitmap);
        // The placeholder is not cached, so later calls pick up the real preview once it has been
        // rendered.
        drawLoadingPreview(c, grpId);
        return convertBitmap;
    }

}
