/*
 * Builds previews of design-style text areas: on a background thread it creates a hidden book
 * project in the workspace and gives each text description (except "spine") its own group holding
 * an HTML area styled by that description. The project, a render engine, the item list and the
 * item size are published through AtomicReferences, each guarded by its own monitor. The adapter
 * getters block on those monitors until the values are set, or rethrow a failure recorded by the
 * worker. Each TextBoxPreview renders its group on a forked thread and posts the bitmap to the
 * main thread. finalize removes the hidden project.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.Scalar;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dnd.DnDAbleView;
import de.brilaro.bellerophonjni.api.ImageOutputContext;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.book.DesignStyleV2.AreaProperties;
import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.render.PRE_CewePhotobook;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.designstyle.V2.model.Text;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.Rect;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.graphics.RectF;
import de.brilaro.core.lang.InterruptedRuntimeException;
import de.brilaro.core.log.Log;
import de.brilaro.core.math.Vec3f;
import de.brilaro.html.Unit;
import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The purpose of this class is to preview design styles for html text areas.
 * Needs access to a CWWorkspace, where it creates a hidden project holding the preview text areas.
 * Should not modify the currently active project.
 * All thread creation must be done using mThreads of this class!
 */
public class AdapterPhotobookDesignStyleTexts
        extends BaseAdapter {

    /**
     * Each of these four references is written once, in the finally block of init, and read
     * through blocking getters that wait on the reference itself as a monitor.
     */
    AtomicReference<CWProjectBook> mBookProject;
    AtomicReference<PRE_CewePhotobook> mRenderEngine;
    AtomicReference<List<TextItem>> mItems;
    AtomicReference<Dimension> mItemDim;
    UIController mUIController;
    CWWorkspace mWorkspace;
    ThreadGroup mThreads;
    /**
     * Failure from the init worker, set in its catch block before the finally publishes and
     * notifies, so woken waiters see it through throwError.
     */
    volatile Throwable mRuntimeError;

    public AdapterPhotobookDesignStyleTexts(UIController uiController, List<Text> textDescriptions ){


        mBookProject   = new AtomicReference<>();
        mRenderEngine = new AtomicReference<>();
        mItems = new AtomicReference<>();
        mItemDim     = new AtomicReference<>();


        mUIController = uiController;
        mWorkspace    = uiController.getWorkspace();


        int i;
        // Walks backwards so that removing an entry never shifts an index that is still to be
        // visited; the caller's list is modified in place.
        for (i = textDescriptions.size()-1; i >= 0; i--){
            if ("spine".equals( textDescriptions.get(i).getType() ) ){
                textDescriptions.remove(i);
            }
        }

        // Returns at once; the heavy work runs on a forked thread, so callers must go through the
        // blocking getters.
        init(textDescriptions);
    }


    /**
     * Blocks until the worker has published the items, or throws if it failed.
     */
    public void isInited() throws InterruptedException {
        getItems();
    }

    protected void init(final List<Text> textDescriptions) {
        final AdapterPhotobookDesignStyleTexts adapter = this;
        Forked.forkInto(mThreads, () -> {
            PRE_CewePhotobook getTextItemsTask = null;
            CWProjectBook myProject = null;
            List<TextItem> textItems = null;
            Dimension myItemDim = null;
            try {
                myProject = mWorkspace.create(CWProjectBook.class, "texts", DTProjectStatus.ProjectStatus.Hidden).get();
                // The anonymous subclass sets the assemble paint colour to 0 while keeping
                // everything else from the parent paint.
                getTextItemsTask = new PRE_CewePhotobook(mUIController, ImageController.create(AndroidGraphics.getInstance(), mUIController.getGlobalVFSPool()), AreaHelper.CreateWithoutProject(), null) {
                    @Override
                    protected IPaint createPaintAssemble(IGraphics g) {
                        IPaint pt = super.createPaintAssemble(g);
                        pt.setColor(0);
                        return pt;
                    }
                };

                myProject.setModel(new ProjectDocumentBook());
                getTextItemsTask.setProject(myProject);
                // Only a null result is logged; later steps still run, and any exception they
                // throw is caught and stored below.
                ProjectDocumentBook myDoc = myProject.getModel().asNullable();
                if (myDoc == null)
                    Log.e(adapter.getClass(), "Book is null -> AdapterPhotobookDesignStyleTexts Error incoming!");

                // Largest font size in dp across all descriptions, passed on to createTextItem; it
                // stays at -1 when the list is empty.
                float maxDp = -1.0f;
                for (Text texty : textDescriptions) {
                    maxDp = Math.max(maxDp, texty.getFontSizeDp());
                }

                final float maxMM = dp2mm(maxDp);

                // Each description gets its own double-page group, numbered from 2 upward because
                // i++ takes effect after the call, so three descriptions use 2, 3 and 4.
                int i = 2;//Start with Double sided page.
                textItems = new ArrayList<TextItem>(textDescriptions.size());

                for (Text texty : textDescriptions) {
                    TextItem newTextItem = adapter.createTextItem(this.mUIController.getContext(),myDoc, GroupId.getDoublePage(i++), texty, maxMM);
                    if (newTextItem != null)
                        textItems.add(newTextItem);
                }
                // TODO remove magic values
                // measuring size: 150dp in tenths of a millimetre, aspect ratio 1.35 : 1
                float heightInMM10 = dp2mm(150) * 10;
                // Example: dp2mm(150) is 23.85 mm, so heightInMM10 is 238.5, giving a measuring
                // size of 321 by 238 tenths of a millimetre.
                myItemDim = new Dimension((int) (heightInMM10 * 1.35f), (int) heightInMM10);



                // Shrinks each group's planes and area to the measured text width at the measuring
                // height, before the value below replaces myItemDim.
                for(TextItem item :textItems){
                    adapter.adjustTextItem(myDoc, item, myItemDim);
                }

                // TODO remove magic values
                myItemDim = new Dimension((int) (UIProperties.dipToPix(90) * 1.35f),
                        UIProperties.dipToPix(90));
            } catch (Throwable e) {
                // The finally block still runs, so waiters wake and meet this stored error instead
                // of waiting forever.
                Log.e(adapter.getClass(), e);
                mRuntimeError = e;
            } finally {
                // Publishes every value whether init succeeded or not; on failure some are null,
                // and the getters then rethrow mRuntimeError instead of returning.
                synchronized (mBookProject) {
                    mBookProject.set(myProject);
                    mBookProject.notifyAll();
                }
                synchronized (mRenderEngine) {
                    mRenderEngine.set(getTextItemsTask);
                    mRenderEngine.notifyAll();
                }
                synchronized (mItems) {
                    mItems.set(textItems);
                    mItems.notifyAll();
                }
                synchronized (mItemDim) {
                    mItemDim.set(myItemDim);
                    mItemDim.notifyAll();
                }
            }
        });
    }

    /**
     * Fixed linear factor, for example 150 dp becomes 23.85 mm.
     */
    protected static float dp2mm(float dp){
        return dp * 0.159f;
    }

    /**
     * Measures the HTML text in a 9999 by 9999 output context and converts the width and height of
     * the returned bounds from points to tenths of a millimetre; any failure gives 1 by 1.
     */
    protected static Dimension measureTextItem(TextItem item) {
        try {
            try (ImageOutputContext imageOutputContext = new ImageOutputContext(9999, 9999, ImageOutputContext.ColorFormat.RGBA)) {
                IHtmlTextEditorPPM txt = IHtmlTextEditorPPM.editHTML(item.areaHtml);
                final double[] bounds = txt.measure(imageOutputContext);

                RectF dummyRect = new RectF(0f, 0f, IHtmlTextEditorPPM.pt_to_mm10((float) (bounds[2] - bounds[0])), IHtmlTextEditorPPM.pt_to_mm10((float) (bounds[3] - bounds[1])));
                return new Dimension((int) dummyRect.width(), (int) dummyRect.height());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return new Dimension(1, 1);
        }
    }

    /**
     * Sets one rectangle, measured text width by the given height, as the inset of the cut, safe
     * and bleed planes of the item's group and as the area itself, so that a render of the group
     * frames only the text; createTextItem must have created those planes first.
     */
    protected static void adjustTextItem(final ProjectDocumentBook project, TextItem item, Dimension dimension){
        // TODO remove magic values
        try (ImageOutputContext imageOutputContext = new ImageOutputContext(dimension.getWidth(), dimension.getHeight(), ImageOutputContext.ColorFormat.RGBA)) {

            IHtmlTextEditorPPM txt = IHtmlTextEditorPPM.editHTML(item.areaHtml);
            final double[] bounds = txt.measure(imageOutputContext);

            Rect dummyRect = new Rect(0f, 0f, IHtmlTextEditorPPM.pt_to_mm10((float) (bounds[2] - bounds[0])), dimension.getHeight());

            Plane plane = project.getPlane(item.groupToRenderOn, PlaneType.SinglePageCut);
            plane.setInset(dummyRect);
            plane = project.getPlane(item.groupToRenderOn, PlaneType.SinglePageSafe);
            plane.setInset(dummyRect);
            plane = project.getPlane(item.groupToRenderOn, PlaneType.SinglePageBleed);
            plane.setInset(dummyRect);

            item.areaHtml.getArea().set(dummyRect.asRectF());
        }
    }

    /**
     * Adds a group with a USER subgroup, puts cut, safe and bleed planes and an HTML area that all
     * start at the same 9999 by 9999 rectangle, fills it with sample text and applies the
     * description's text rule.
     */
    protected static TextItem createTextItem(Context context, ProjectDocumentBook doc, GroupId groupId, Text texty, float maxMM) {
        Group group = doc.addGroup(groupId);
        final SubGroupId subGroupId = SubGroupId.USER();
        doc.addSubGroup(groupId, subGroupId);
        final com.brilaro.wdg.RectF dummyRect = new com.brilaro.wdg.RectF(0f, 0f, 9999f, 9999f);

        doc.putPlane(groupId, PlaneType.SinglePageBleed, new Plane(dummyRect));
        doc.putPlane(groupId, PlaneType.SinglePageSafe, new Plane(dummyRect));
        doc.putPlane(groupId, PlaneType.SinglePageCut, new Plane(dummyRect));
        Area area = doc.addArea(group.getId(), subGroupId, AreaType.Html);
        area.set(dummyRect);


        AreaHtml areaHtml = area.getAbstraction(AreaHtml.class);
        IHtmlTextEditorPPM txt = IHtmlTextEditorPPM.editHTML(areaHtml);

        String customTypeName = null;
        // The loop does not break, so if several translations matched the last one would win; a
        // type with no translation shows its raw type string.
        for (ITextTypeTranslation tt : sTextTypeTranslations){
            if (tt.getCeweType().equals(texty.getType())){
                customTypeName = tt.getDisplayName( context);
            }
        }
        if (customTypeName == null){
            customTypeName = texty.getType();
        }
        // Sample text is set before the rule is applied, so the rule's styling acts on text that
        // is already there.
        txt.setText( "ABCabc" );
        AreaProperties.applyTextRule(areaHtml, texty);
        // When the area sizes its text automatically, that is switched off and the size is set
        // from the description's dp value converted to points, re-opening the editor after the
        // flag change so the size is written to the updated area.
        if (areaHtml.isAutomaticallyManagedTextSize()) {
            areaHtml.setAutomaticallyManagedTextSize(false);
            txt = IHtmlTextEditorPPM.editHTML(areaHtml);
            txt.setTextSize(Scalar.dipToPt(texty.getFontSizeDp()), Unit.POINT);
            txt.invalidate();
        }

        return new TextItem(groupId, areaHtml, texty, customTypeName);
    }

    /**
     * Wraps the worker's stored failure; the getters call it before each wait so a failure ends
     * the wait loop.
     */
    void throwError() {
        if (mRuntimeError != null) {
            throw new RuntimeException(mRuntimeError);
        }
    }

    /**
     * Waits on the mItems monitor; the loop re-checks after each wake-up, so spurious wake-ups and
     * a null publish are handled.
     */
    List<TextItem> getItems() throws InterruptedException {
        synchronized (mItems) {
            while (mItems.get() == null) {
                throwError();
                mItems.wait();
            }
            return mItems.get();
        }
    }

    /**
     * Same wait pattern as getItems, but an interrupt is rethrown as InterruptedRuntimeException.
     */
    PRE_Cewe getRenderEngine() {
        synchronized (mRenderEngine) {
            while (mRenderEngine.get() == null) {
                throwError();
                try {
                    mRenderEngine.wait();
                } catch (InterruptedException e) {
                    throw new InterruptedRuntimeException(e);
                }
            }
            return mRenderEngine.get();
        }
    }

    /**
     * Same wait pattern; here an interrupt is wrapped in a plain RuntimeException.
     */
    Dimension getItemDim() {
        synchronized (mItemDim) {
            while (mItemDim.get() == null) {
                throwError();
                try {
                    mItemDim.wait();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            return mItemDim.get();
        }
    }

    @Override
    public int getCount() {
        try {
            return getItems().size();
        } catch (InterruptedException e) {
            throw new InterruptedRuntimeException(e);
        }
    }

    @Override
    public TextItem getItem(int i) {
        try {
            return getItems().get(i);
        } catch (InterruptedException e) {
            throw new InterruptedRuntimeException(e);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        TextItem textItem = getItem(i);
        TextBoxPreview tbp = (TextBoxPreview) view;
        if (tbp == null) {
            // Every preview gets the same thread group and render engine, which is why rendering
            // in setItem locks the engine.
            tbp = new TextBoxPreview(mUIController.getContext(), mThreads, getRenderEngine(), getItemDim());
        }
        // Starts an asynchronous render; the view is returned before its bitmap is ready.
        tbp.setItem(textItem);
        return tbp;
    }

    /**
     * Pixel width of the final item size, about 90 dp times 1.35; it blocks like getItemDim.
     */
    public int getViewWidth() {
        return getItemDim().getWidth();
    }

    public int getViewHeight() {
        return getItemDim().getHeight();
    }

    /**
     * Removes the hidden preview project from the workspace.
     */
    @Override
    protected void finalize() throws Throwable {
        // Only a project that was actually created is removed; if creation failed the reference
        // holds null.
        try {
            if (mBookProject.get() != null) {
                mWorkspace.remove(mBookProject.get().getId());
            }
        } finally {
            super.finalize();
        }
    }


    /**
     * Lookup table used by createTextItem to turn a description type into a localized label.
     */
    static final ITextTypeTranslation sTextTypeTranslations[] = new ITextTypeTranslation[]{
            new CTextTypeTranslation("spine", R.string.text_type_spine),
            new CTextTypeTranslation("caption", R.string.text_type_caption),
            new CTextTypeTranslation("content", R.string.text_type_content),
            new CTextTypeTranslation("headline", R.string.text_type_headline),
            new CTextTypeTranslation("title", R.string.text_type_title),
    };

    /**
     * Maps a design style text type to a localized display name.
     */
    interface ITextTypeTranslation {

        String getCeweType();

        String getDisplayName(Context context);
    }

    static class CTextTypeTranslation implements ITextTypeTranslation {

        String ceweType;
        int resId;

        public CTextTypeTranslation(String ceweType, int resId) {
            this.ceweType = ceweType;
            this.resId = resId;
        }

        @Override
        public String getCeweType() {
            return ceweType;
        }

        @Override
        public String getDisplayName(Context context) {
            // Resolves the string resource against the given context each time, so the label
            // follows that context's locale.
            return context.getResources().getString(resId);
        }
    }


    /**
     * List item view that shows a rendered preview of a text item with its type name below.
     */
    public static class TextBoxPreview extends RelativeLayout implements DnDAbleView {
        /**
         * Fills the preview area and shows the rendered bitmap scaled to fit.
         */
        AppCompatImageView imageView;
        AppCompatTextView textView;
        ThreadGroup threads;
        PRE_Cewe renderEngine;
        /**
         * The thread currently rendering for this view; a new setItem kills it before starting its
         * own render.
         */
        Thread renderer;
        Dimension previewSize;
        TextItem item;

        public TextBoxPreview(Context context, ThreadGroup threadGroup, PRE_Cewe renderEngine, Dimension previewSize) {
            super(context);

            imageView = new AppCompatImageView(context);
            // The image covers the whole preview size, and the label below takes the bottom third,
            // so the label lies over the image.
            RelativeLayout.LayoutParams lps = new LayoutParams(previewSize.getWidth(), previewSize.getHeight());
            addView(imageView, lps);

            this.threads = threadGroup;
            this.renderEngine = renderEngine;
            this.previewSize = previewSize;
            this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.setLayoutParams(new ViewGroup.LayoutParams(previewSize.getWidth(), previewSize.getHeight()));
            this.imageView.setAdjustViewBounds(false);
            this.setWillNotDraw(false);
            // Gives the view its own layer so that the DST_ATOP mask drawn in dispatchDraw blends
            // only with this view's pixels.
            setLayerType(View.LAYER_TYPE_HARDWARE, null);

            mBufferPaint = new Paint();
            // With DST_ATOP, pixels already drawn stay only where the cutout mask is opaque and
            // are removed where it is transparent.
            mBufferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

            textView = new AppCompatTextView(context);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            int padding = UIProperties.dipToPix(4);
            textView.setPadding(padding, padding, padding, padding);
            textView.setBackgroundColor(context.getResources().getColor(R.color.black_50percent_opaque));
            textView.setTextColor(Color.WHITE);

            lps = new LayoutParams(previewSize.getWidth(), (int) (previewSize.getHeight() / 3.0f));
            lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            addView(textView, lps);
        }

        @Override
        public boolean post(Runnable pojo) {
            // Always posts through a new main-looper Handler, so render threads can post results
            // whether or not the view is attached.
            return new Handler(Looper.getMainLooper()).post(pojo);
        }

        private Bitmap mCutoutBitmap;
        private Paint mBufferPaint;
        private Canvas mCutoutCanvas;


        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Children are drawn first so that the mask below can cut their corners.
            super.dispatchDraw(canvas);


            // the rounded-edge alpha mask is only rebuilt when the view size changed
            if (mCutoutBitmap == null || mCutoutBitmap.getWidth() != getMeasuredWidth() || mCutoutBitmap.getHeight() != getMeasuredHeight()) {
                if (mCutoutBitmap != null) {
                    mCutoutBitmap.recycle();
                }
                mCutoutBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ALPHA_8);
                mCutoutCanvas = new Canvas(mCutoutBitmap);

                Drawable cutDrawable = getContext().getResources()
                        .getDrawable(R.drawable.view_background_cutout_round_edges);
                cutDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
                cutDrawable.draw(mCutoutCanvas);
            }

            canvas.drawBitmap(mCutoutBitmap, 0, 0, mBufferPaint);


            // The contour is drawn after the mask, so it is not cut away by it.
            Drawable contour = getContext().getResources().getDrawable(R.drawable.view_background_contour_round_edges);
            contour.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
            contour.draw(canvas);
        }


        /**
         * Compares the length of the RGB vector with that of (128, 128, 128), about 221.7; for
         * example font colour (100, 100, 100) has length about 173.2 and gets a white background,
         * while light text gets dark gray.
         */
        static int chooseBG(Context ctx, int bgColor) {

            Vec3f colVec = new Vec3f(Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
            float len = colVec.length();
            //if its dark color then white else gray
            if (len < Math.sqrt(128 * 128 * 3)) {
                return Color.WHITE;
            }
            return ctx.getResources().getColor(R.color.textDarkGray);
        }

        /**
         * Synchronized so that reading the old renderer and storing the new one happen together
         * when setItem is called repeatedly.
         */
        public synchronized void setItem(final TextItem textItem) {
            final Thread t = renderer;
            renderer = Forked.forkInto(threads, () -> {
                try {
                    // Stops the previous render first, so only the newest item's bitmap is posted
                    // for this view; an interrupt from the next setItem ends this thread silently.
                    Interrupt.killThread(t);

                    // Clears the old bitmap and picks a background that contrasts with the font
                    // colour while the new render runs.
                    this.post(() -> {
                        imageView.setImageBitmap(null);
                        setBackgroundColor(chooseBG(getContext(), textItem.textSettings.getFontColor().getColor()));
                    });
                    item = textItem;

                    final AndroidBitmap target = AndroidGraphics.getInstance().createBitmap(previewSize.getWidth(), previewSize.getHeight());
                    final ICanvas can = AndroidGraphics.getInstance().createCanvas(target);

                    // All previews share one render engine, so drawing is serialised on it.
                    synchronized (renderEngine) {
                        renderEngine.drawGroupPreview(can, textItem.groupToRenderOn, target.getWidth(), target.getHeight(), null);
                    }
                    // The bitmap and label are applied on the main thread, together with a redraw
                    // and a new layout pass.
                    this.post(() -> {
                        imageView.setImageBitmap(target.unwrap());
                        textView.setText(textItem.description);
                        invalidate();
                        requestLayout();
                    });
                } catch (InterruptedException interupt) {
                }
            });

        }

        public TextItem getItem() {
            return item;
        }

        @Override
        public void drawDnD(Canvas viewCanvas) {
            // The drag image is the view's full drawing, including mask and contour.
            draw(viewCanvas);
        }

        public void setDraggingVisible(boolean visible) {

        }

        @Override
        public int getDnDWidth() {
            return getWidth();
        }

        @Override
        public int getDnDHeight() {
            return getHeight();
        }

        @Override
        public boolean isDragable() {
            return true;
        }
    }

    /**
     * Data carrier for AdapterPhotobookDesignStyleTexts.
     */
    public static class TextItem implements Comparable<TextItem> {
        /**
         * Holds the description, its HTML area in the hidden project, the group that is rendered
         * for the preview and the display label.
         */
        public Text textSettings;
        public AreaHtml areaHtml;
        public GroupId groupToRenderOn;
        public String description;

        public TextItem(GroupId groupId, AreaHtml areaHtml, Text texty, String displayName) {
            this.groupToRenderOn = groupId;
            this.areaHtml = areaHtml;
            this.textSettings = texty;
            this.description = displayName;
        }

        /**
         * Orders items by their text type.
         */
        @Override
        public int compareTo(TextItem textItem) {
            // Compares type strings lexicographically, so "caption" comes before "title".
            return this.textSettings.getType().compareTo(textItem.textSettings.getType());
        }
    }
}
