/*
 * Renders a calendar design page (a cover when no month is given, otherwise a month page) to a
 * bitmap off the main thread and shows it, with a loading view until it is ready. The public set
 * methods wait for layout, then build a Data key from the view's size and the calendar values. A
 * background thread makes that key current and, if it differs from the previous one, hands it to a
 * shared LRU executor. The executor's bindings fill an SVG template, apply a stylesheet, render it
 * scaled to the key's size and keep PNG copies in a cache-directory data source. Results come back
 * through the dispatch, which runs on the main thread and drops results for keys that are no
 * longer current.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brilaro.datasource.androidresource.DataSourceAndroidRes;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dnd.DnDAbleView;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.bellerophonjni.api.ImageOutputContext;
import de.brilaro.cewe.applib.calendar.ui.task.editor.UtilCalenderDependencies;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.utils.UtilCustomCopyright;
import de.brilaro.cewe.calendar.CalendarEditor;
import de.brilaro.cewe.calendar.CalendariumSettings;
import de.brilaro.cewe.calendar.DesignCollectionUtils;
import de.brilaro.cewe.calendar.ProjectDocumentCalendar;
import de.brilaro.cewe.custom_copyrights.CustomCopyright;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.svg_designs.collection.DesignCollection;
import de.brilaro.cewe.svg_designs.collection.DesignVariant;
import de.brilaro.cewe.svg_designs.elements.DesignDocument;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.core.io.UtilIO;
import de.brilaro.core.log.Log;
import de.brilaro.image_decoder.DecoderOptions;
import de.brilaro.image_decoder.ImageDecoder;
import de.brilaro.io_binding.MemBuffer;
import de.brilaro.io_binding.NativeInput;
import de.brilaro.io_binding.NativeOutput;
import de.brilaro.lru_executor.LRUCache;
import de.brilaro.lru_executor.LRUExecutor;
import de.brilaro.svg.OutputContext;
import de.brilaro.svg.SVGDocument;
import de.brilaro.svg_binding.SVGInputBinding;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import kotlin.collections.CollectionsKt;

import org.slf4j.LoggerFactory;

import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSHandleLocal;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathSubSet;

public class ViewDesignDocument extends LoadingFrame implements DnDAbleView {
    private static Id DEFAULT_PLACEHOLDER=DataSourceAndroidRes.createResId("drawable", R.drawable.placedholder_image);
    private static Id DEFAULT_PLACEHOLDER_TEXT=DataSourceAndroidRes.createResId("drawable", R.drawable.uis_editor_textbox);

    /**
     * Gives the LRU executor everything it needs per key: compute renders a bitmap,
     * exists/read/write/remove keep a PNG copy under getBitmapPath in the data source, and
     * valueSize reports a bitmap's memory cost.
     */
    static class DesignDocumentRendererBindings implements LRUExecutor.Bindings<Data, Bitmap> {
        /**
         * Marker handed to the SVG template as the text-area reference; getFile recognises it and
         * serves the text placeholder image when the key has placeholders.
         */
        private static final String TEXT_AREA_URI="__TEXT_AREA__";
        Context context;
        DSHandleLocal datasource;

        public DesignDocumentRendererBindings(Context context, DSHandleLocal datasource) {
            this.context = context;
            this.datasource = datasource;
        }

        /**
         * Only consulted for cover keys (month is null): a calendar starting in January gets the
         * single-year cover name, any other start month the two-year name.
         */
        private static String coverNameFromSettings(CalendariumSettings settings) {
            if (settings.getStartMonth() == CalendariumSettings.Month.JANUARY) {
                return "SingleYear-Cover";
            } else {
                return "TwoYear-Cover";
            }
        }

        /**
         * Builds the disk-cache path from every value that changes the rendered image. For
         * example, design element id 7, no month, January start, no document, 300x200, no
         * stylesheet and an empty placeholder list give the segments 7, the year,
         * SingleYear-Cover, default, 300, 200, default, withoutPlaceholder. The placeholder list
         * is reduced to a with/without flag.
         */
        public static Path getBitmapPath(Data data) {
            Path designpath = data.document != null ? data.document.getFilePath() : Path.create("default");
            String month = data.month != null ? data.month.name() : coverNameFromSettings(data.settings);
            return Path.create(data.settings.getDesignElementId(), data.year + "", month, designpath.getName(), data.width + "", data.height + "", (data.stylesheet != null ? data.stylesheet : "default"),
                    !data.placeHolder.isEmpty() ? "withPlaceholder" : "withoutPlaceholder");
        }

        /**
         * Resolves a missing document and stylesheet from the design collection, fills the
         * calendar SVG template for the year and month, resolves its file references through a
         * pool of data sources and rasterises it into a width x height RGBA bitmap.
         */
        private static Bitmap renderDesignDocument(Context context, DSHandleLocal datasource, CalendariumSettings settings, int year, CalendariumSettings.Month month, DesignDocument document, int width, int height, String stylesheet, List<Id> placeHolder) throws InterruptedException {
            CWResources res = AbsApplicationCewe.getCeweResources(context);

            // Without a document, the design collection is loaded by the design element id parsed
            // as an integer. A non-numeric id, a missing part or a failed download ends up as a
            // RuntimeException.
            if (document == null) {
                try {
                    DesignCollection design = DesignCollectionUtils.loadOrBuildDesignCollection(res, Integer.parseInt(settings.getDesignElementId()))
                            .getOrThrow(err -> new RuntimeException("failed to get design collection for " + settings.getDesignElementId(), err.asException()));

                    // A null month means a cover, so the cover variant's default part is taken;
                    // month pages use the normal variant's default part.
                    if (month == null) {
                        document = design.getPartByVariant(DesignVariant.COVER).get().getDefault().get();
                    } else {
                        document = design.getPartByVariant(DesignVariant.NORMAL).get().getDefault().get();
                    }

                    if (stylesheet == null) {
                        stylesheet = design.getDefaultStylesheet().get().getFileName();
                    }
                    UtilCalenderDependencies.downloadCalendarDependencies(context, document.getDesign().getDesignElementId(), document.getDesign().getDesignId());
                } catch (Throwable e) {
                    throw new RuntimeException(e);
                }
            }

            // The template is written into the cache data source with the text area pointing at
            // TEXT_AREA_URI, then read back as an SVGDocument, which the finally block closes.
            ProjectDocumentCalendar.DesignEntry entry = new ProjectDocumentCalendar.DesignEntry(document.getDesign().getDesignElementId(), document.getFilePath().toString());
            Path tmpSVG = CalendarEditor.instantiateSVGTemplate(res.getResources(), datasource, settings, year, month, entry, DesignDocumentRendererBindings.TEXT_AREA_URI);
            SVGDocument svgDoc = DS.read(datasource, tmpSVG, in -> Result.ok(new SVGDocument(in))).get();
            try {
                // References in the SVG are looked up in the cache data source, the app resources
                // and SourceManager's sources, all gathered in this pool.
                DataSourcePool pool = DataSourcePool.create((DataSource) datasource, res.getResources());
                pool.addAll(SourceManager.getDSP());

                // document is reassigned above, so the anonymous binding needs this unchanging
                // copy to reach the design's base path.
                DesignDocument finalDocument = document;
                SVGInputBinding inputbinding = new SVGInputBinding(pool) {
                    private final Random rng = new Random();

                    private String getPlaceHolder(Context context, List<Id> placeHolder) {
                        // Picks one placeholder at random; callers check the list is not empty
                        // first, so nextInt gets a positive bound.
                        Id id = placeHolder.get(rng.nextInt(placeHolder.size()));
                        return id.toJson();
                    }

                    @Override
                    public NativeInput getFile(String path) {
                        // The text-area marker is checked first, so with placeholders it is never
                        // looked up in the pool.
                        if (path.equals(TEXT_AREA_URI) && !placeHolder.isEmpty()){
                            return super.getFile(DEFAULT_PLACEHOLDER_TEXT.toJson());
                        }
                        try {

                            // Normal lookup through the pool; an exception or a null result falls
                            // through to the relative lookup.
                            NativeInput nativeInput = super.getFile(path);
                            if (nativeInput != null) {
                                return nativeInput;
                            }
                        } catch (Exception ignored) {
                        }

                        // fall back to resolving the path relative to the design's base path
                        try {
                            // The file is copied fully into a memory buffer and rewound to
                            // position 0 so the native reader starts at its first byte.
                            Path pictureBase = finalDocument.getDesign().getDesignPath();
                            final Optional<Path> pathOpt = Path.parse(path);
                            if (pathOpt.isPresent()) {
                                Path resourcePathPicture = pictureBase.concate(pathOpt.get());
                                return DS.read(res.getResources(), resourcePathPicture, istream -> {
                                    final MemBuffer memBuf = new MemBuffer();
                                    UtilIO.transfer(istream, memBuf.asOutputStream());
                                    memBuf.seek(0);
                                    return Result.ok(new NativeInput(memBuf));
                                }).get();
                            }
                        } catch (Throwable ign) {
                        }
                        // Last resort: a random placeholder if the key has any, otherwise null for
                        // an unresolved reference.
                        if (!placeHolder.isEmpty()) {
                            LoggerFactory.getLogger(ViewDesignDocument.class).debug("rendering doc with {}", true);
                            return super.getFile(getPlaceHolder(context, placeHolder));
                        }
                        return null;
                    }
                };

                // Stylesheets must be applied before render so the styled values are the ones
                // drawn.
                svgDoc.applyStylesheets(inputbinding, CalendarEditor.getStyleSheetId(res, settings, stylesheet).toString());

                // try-with-resources releases the native output context once the bitmap has been
                // created from it.
                try (ImageOutputContext outputContext = new ImageOutputContext(width, height, 1.0, ImageOutputContext.ColorFormat.RGBA)) {
                    Matrix matrix = new Matrix();
                    // Width and height are scaled separately, so the aspect ratio is not kept: a
                    // 600x400 document rendered at 300x200 gets 0.5 on both axes, but at 300x400
                    // it gets 0.5 and 1.0.
                    matrix.setScale((float) ((double) width / (double) svgDoc.documentSize()[0]), (float) ((double) height / (double) svgDoc.documentSize()[1]));
                    outputContext.setMatrix(matrix);
                    OutputContext renderOutputContext = new OutputContext(outputContext, inputbinding);
                    svgDoc.render(renderOutputContext);
                    LoggerFactory.getLogger(ViewDesignDocument.class).debug("rendered {}", tmpSVG);
                    return outputContext.createBitmap();
                }
            } finally {
                svgDoc.close();
            }
        }

        @Override
        public Bitmap compute(Data key) {
            try {
                return renderDesignDocument(context, datasource, key.settings, key.year, key.month, key.document, key.width, key.height, key.stylesheet, key.placeHolder);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public boolean exists(Data key) {
            return DS.exists(datasource, getBitmapPath(key)).get();
        }

        @Override
        public Bitmap read(Data key) {
            // Decodes the PNG stored by write back into a bitmap.
            return DS.read(datasource, getBitmapPath(key), istream -> {
                DecoderOptions opts = new DecoderOptions();
                var val = ImageDecoder.decode(istream, opts);
                return Result.ok(val.bitmap);
            }).get();
        }


        @Override
        public void write(Data key, Bitmap obj) {
            // Stores the bitmap as PNG at quality 100; a failed write is only logged, so rendering
            // still returns its bitmap.
            DS.write(datasource, getBitmapPath(key), ostream -> {
                ImageDecoder.encode(obj, new NativeOutput(ostream, false), ImageDecoder.ImageType.PNG, 100);
                return Result.none();
            }).logErr();

        }

        @Override
        public void remove(Data key) {
            DS.delete(datasource, getBitmapPath(key));
        }

        @Override
        public long valueSize(Bitmap obj) {
            // Four bytes per RGBA pixel, so a 300x200 bitmap counts as 240000 bytes toward the
            // cache's 2 MiB budget, about eight such bitmaps.
            return obj.getWidth() * obj.getHeight() * 4;
        }
    }

    /**
     * Cache key and render request in one: every field feeds both getBitmapPath and equals, so two
     * keys that compare equal share the cached image.
     */
    public static class Data implements AutoCloseable {

        CalendariumSettings settings;
        DesignDocument document;
        int width, height;
        String stylesheet;
        int year;
        CalendariumSettings.Month month;
        List<Id> placeHolder;

        /**
         * Derives year and month from the group and, when no stylesheet was selected, takes the
         * group's stylesheet from the project. The boolean form turns true into a one-entry list
         * holding the default placeholder and false into an empty list.
         */
        public Data(ProjectDocumentCalendar document, GroupId groupId, DesignDocument designDocument, int width, int height, String selectedStylesheet, boolean placeholder) {
            this(document, groupId, designDocument, width, height, selectedStylesheet, placeholder ? CollectionsKt.listOf(DEFAULT_PLACEHOLDER) : CollectionsKt.emptyList());
        }

        public Data(ProjectDocumentCalendar document, GroupId groupId, DesignDocument designDocument, int width, int height, String selectedStylesheet, List<Id> placeHolder) {
            settings = document.getSettings();
            this.document = designDocument;
            this.width = width;
            this.height = height;
            this.stylesheet = selectedStylesheet;
            year = CalendarEditor.getYearForGroup(settings, groupId);
            month = CalendarEditor.getMonthForGroup(settings, groupId);
            if (selectedStylesheet == null) {
                this.stylesheet = CalendarEditor.getStylesheet(document, groupId);
            }
            this.placeHolder = placeHolder;
        }

        public Data(DesignDocument document, int width, int height, String selectedStylesheet, CalendariumSettings settings, int year, CalendariumSettings.Month month, boolean placeholder) {
            this(document, width, height, selectedStylesheet, settings, year, month, placeholder ? CollectionsKt.listOf(DEFAULT_PLACEHOLDER) : CollectionsKt.emptyList());
        }

        public Data(DesignDocument document, int width, int height, String selectedStylesheet, CalendariumSettings settings, int year, CalendariumSettings.Month month, List<Id> placeHolder) {
            this.document = document;
            this.width = width;
            this.height = height;
            this.stylesheet = selectedStylesheet;
            this.settings = settings;
            this.year = year;
            this.month = month;
            this.placeHolder = placeHolder;
        }

        /**
         * Kept so the key holds a strong reference to the shared executor, which sExec only holds
         * weakly.
         */
        LRUExecutor<Data, Bitmap> mExecutor;

        void render(Context context, LRUExecutor.Dispatch<Data, Bitmap> dispatch) {
            mExecutor = getExecutor(context);
            // The executor receives only a weak reference to the dispatch; the view's dispatch
            // field keeps it alive while the view exists.
            mExecutor.request(this, new WeakReference<>(dispatch));
        }

        /**
         * Documents are compared by file path, not identity, and two null documents match, so a
         * freshly loaded copy of the same design does not trigger a new render.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Data)) {
                return false;
            }
            Data s2 = (Data) o;
            Path p1 = document != null ? document.getFilePath() : null;
            Path p2 = s2.document != null ? s2.document.getFilePath() : null;
            return Objects.equals(p1, p2) && settings.equals(s2.settings) && year == s2.year && month == s2.month && s2.width == width && s2.height == height
                    && Objects.equals(s2.stylesheet, stylesheet) && placeHolder.equals(s2.placeHolder);
        }

        @Override
        public void close() {

        }
    }

    /**
     * set defers building keys through this condition and onLayout signals it, so getWidth and
     * getHeight are read from a laid-out view.
     */
    private TriggerCondition mLaidOut=new TriggerCondition(main::runLater);
    private ImageView mCurrentImage;

    public ViewDesignDocument(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ViewDesignDocument(Context context) {
        this(context, null);
    }

    public ViewDesignDocument(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Shared callback for all requests from this view; both paths move to the main thread and
     * ignore keys that are no longer current, so a slow older render cannot replace a newer one.
     */
    private LRUExecutor.Dispatch<Data, Bitmap> dispatch = new LRUExecutor.Dispatch<Data, Bitmap>() {
        @Override
        public void onValue(Data data, Bitmap bitmap) {
            main.runLater(() -> {
                Log.d(getClass(), "Recv " + this.toString() + " is " + data.settings.getDesignElementId() + "   cur=" + getCurrent().settings.getDesignElementId());
                if (!data.equals(getCurrent())) {
                    return;
                }

                // The ImageView is reused across results until set clears it for a new key.
                if (mCurrentImage == null) {
                    mCurrentImage = new ImageView(getContext());
                }

                mCurrentImage.setImageBitmap(bitmap);

                ViewDesignDocument.this.switchToView(mCurrentImage, null);
            });
        }

        @Override
        public void onError(Data key, Throwable error) {
            main.runLater(() -> {
                Log.e(getClass(), error);
                // ignore outdated results
                if (!key.equals(getCurrent())) {
                    return;
                }

                // A fresh view with an opaque red background marks the failed render.
                mCurrentImage = new ImageView(getContext());
                ViewDesignDocument.this.mCurrentImage.setBackgroundColor(0xffff0000);

                ViewDesignDocument.this.switchToView(mCurrentImage, null);
            });
        }
    };

    /** The size the adapters give the view (both set: the view takes exactly that size); 0: none. */
    private int mMaxWidth;
    private int mMaxHeight;

    public int getMaxWidth() {
        return mMaxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
        requestLayout();
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getMaxWidth() > 0 && getMaxHeight() > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMaxWidth(), MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMaxHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mLaidOut.signal();
    }

    /**
     * Worker thread for the last set call; the previous one is handed to ThreadUtils each time.
     */
    private Thread mSetDataThread;

    private void set(Data data) {
        mSetDataThread = ThreadUtils.switchThreadIgnoreInterrupt(mSetDataThread, () -> {
            // setCurrent returns false for a key equal to the current one, so repeating a request
            // does not flash the loading view or render again.
            if (setCurrent(data)) {
                // The image is cleared and the loading view is shown on the main thread before the
                // render is requested.
                main.runNow(() -> {
                    mCurrentImage = null;
                    switchToLoadingView();
                });

                data.render(getContext(), dispatch);
            }
        });
    }

    public void set(CalendariumSettings settings, DesignDocument document, int year, CalendariumSettings.Month month, String selectedStylesheet, boolean placeholder) {
        set(settings, document, year, month, selectedStylesheet, placeholder ? CollectionsKt.listOf(DEFAULT_PLACEHOLDER) : CollectionsKt.emptyList());
    }

    /**
     * The key's width and height are the view's laid-out size, so the bitmap matches the view
     * pixel for pixel.
     */
    public void set(CalendariumSettings settings, DesignDocument designDocument, int year, CalendariumSettings.Month month, String selectedStylesheet, List<Id> placeHolder) {
        mLaidOut.then(() -> {
            Data data = new Data(designDocument, getWidth(), getHeight(), selectedStylesheet, settings, year, month, placeHolder);
            set(data);
        });
    }


    public void set(ProjectDocumentCalendar document, GroupId groupId, DesignDocument designDocument, String selectedStylesheet, boolean placeholder) {
        mLaidOut.then(() -> {
            Data data = new Data(document, groupId, designDocument, getWidth(), getHeight(), selectedStylesheet, placeholder);
            set(data);
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    Data mCurrent;

    /**
     * Synchronized because the set worker writes the current key while the main thread reads it in
     * the dispatch.
     */
    synchronized Data getCurrent() {
        return mCurrent;
    }

    synchronized boolean setCurrent(Data current) {
        if (Objects.equals(mCurrent, current)) {
            return false;
        } else {
            mCurrent = current;
            return true;
        }
    }

    @Override
    public boolean isDragable() {
        return true;
    }

    public void setDraggingVisible(boolean b) {
    }

    @Override
    public void drawDnD(Canvas canvas) {
        // The field is read once into a local so a concurrent replacement cannot switch images
        // between the null check and the draw; the size getters below do the same and return 0
        // when no image exists.
        ImageView currentImage = mCurrentImage;
        if (currentImage != null) {
            currentImage.draw(canvas);
        }
    }

    @Override
    public int getDnDWidth() {
        ImageView currentImage = mCurrentImage;
        if (currentImage != null) {
            return currentImage.getWidth();
        }
        return 0;
    }

    @Override
    public int getDnDHeight() {
        ImageView currentImage = mCurrentImage;
        if (currentImage != null) {
            return currentImage.getHeight();
        }
        return 0;
    }

    /**
     * Weak static references: the executor and data source are shared by all views and rebuilt
     * when they have been collected.
     */
    static WeakReference<LRUExecutor<Data, Bitmap>> sExec = new WeakReference<>(null);
    static WeakReference<DataSource> sDataSource = new WeakReference<>(null);

    /**
     * Synchronized on the class so two views cannot build separate executors at the same time.
     */
    public synchronized static LRUExecutor<Data, Bitmap> getExecutor(Context context) {
        LRUExecutor<Data, Bitmap> tmp = sExec.get();
        if (tmp != null) {
            return tmp;
        }

        DataSource ds = getDataSource(context, null);
        try {
            UtilCustomCopyright.getCustomCopyright(SourceManager.getDSP()).onPresent(projectDocumentCustomCopyright -> {
                CustomCopyright.addCustomCopyrightToProject(ds, projectDocumentCustomCopyright).getOrThrow(err ->
                        new RuntimeException("failed to add custom coyright to calendar project", err.asException()));
            });
        } catch (InterruptedException e) {
            Log.e(ViewDesignDocument.class, e);
        }
        DesignDocumentRendererBindings bindings = new DesignDocumentRendererBindings(context, ds);
        // Two megabytes of in-memory bitmaps, measured with valueSize, and two rendering workers.
        LRUCache<Data, Bitmap> cache = new LRUCache<>(bindings, 1024 * 1024 * 2);
        int numWorkers = 2;

        LRUExecutor<Data, Bitmap> executor = new LRUExecutor<>(bindings, numWorkers, cache);
        sExec = new WeakReference<>(executor);
        return executor;
    }

    /**
     * Builds a data source that is a subset of the default VFS rooted at the cache directory
     * cal-design-instances. When optOutFile is given, its first slot receives that directory.
     */
    static synchronized DataSource getDataSource(Context context, File[] optOutFile) {
        DataSource ds = sDataSource.get();
        if (ds != null) {
            return ds;
        }

        ds = DS.executeTransaction(VFS.getDefault(), DataSource.IsolationLevel.Default, tx -> {
            File cacheDir1 = new File(context.getCacheDir(), "cal-design-instances");
            cacheDir1.mkdirs();
            if (optOutFile != null) {
                optOutFile[0] = cacheDir1;
            }
            cacheDir1.delete();
            DSPathSubSet s = tx.getAbstraction(DSPathSubSet.class).get();
            DataSource stash = s.subset(cacheDir1.getName(), Path.parse(cacheDir1.getAbsolutePath()).get()).get();
            return Result.ok(stash);
        }).get();

        sDataSource = new WeakReference<>(ds);

        return ds;
    }
}
