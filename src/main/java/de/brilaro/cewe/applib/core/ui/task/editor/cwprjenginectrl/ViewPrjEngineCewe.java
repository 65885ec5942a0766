/*
 * Project engine view that turns a content swap into a drag-and-drop gesture. onTouchEvent keeps a
 * copy of the latest touch event, and startSwapContent hands that copy to the registered
 * drag-start listener unless the swap area has nothing to carry. getDnDView then builds the drag
 * preview from the same swap area: a text box for HTML areas, built by the reused MyDnDView around
 * one shared ViewTextbox, or a render-engine preview for image and SVG areas. Both previews also
 * paint drawing areas entangled with the dragged area. While the view is disabled, all touch
 * handling is blocked.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brilaro.wdg.ITypeface;

import java.util.List;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dnd.DnDAbleView;
import de.brilaro.android.core.ui.dnd.DnDOnDragStartListener;
import de.brilaro.cewe.applib.core.ui.model.FontSettings;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterTextboxes;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectEditEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectRenderEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectTouchEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewTextbox;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaDrawing;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.html.Alignment;
import de.brilaro.html.Unit;
import de.brilaro.wdg.android.AndroidCanvas;
import de.brilaro.wdg.android.AndroidGraphics;

import std.datasource.DataSourcePool;

public class ViewPrjEngineCewe extends AbsViewPrjEngineCewe {

    /**
     * The text preview size comes from the adapter's dip constants, converted to pixels once per
     * instance.
     */
    private final int mViewWidth = UIProperties.dipToPix(AdapterTextboxes.VIEW_SIZE_DIP_WIDTH);
    private final int mViewHeight = UIProperties.dipToPix(AdapterTextboxes.VIEW_SIZE_DIP_HEIGHT);
    /**
     * A single listener slot: registering replaces any earlier listener.
     */
    private DnDOnDragStartListener mDnDDragStartListener;
    private MyDnDView myDnDView;
    private ViewTextbox mViewTextBox;
    /**
     * A private copy of the latest touch, owned by this view and recycled when it is replaced or
     * when the view detaches. It stays null until the first enabled touch.
     */
    private MotionEvent mLastEvent;

    public ViewPrjEngineCewe(Context context, IProjectRenderEngine renderEngine, IProjectTouchEngine touchDetector,
                             IProjectEditEngine editEngine, DataSourcePool vfsPool) {
        super(context, renderEngine, touchDetector, editEngine);
        // Created once and reused for every text drag. It is measured with unspecified specs so it
        // has a size before any preview layout holds it.
        mViewTextBox = new ViewTextbox(context, mViewWidth, mViewHeight);
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mViewTextBox.measure(spec, spec);
        myDnDView = new MyDnDView();
    }

    @Override
    public PRE_Cewe getProjectRenderEngine() {
        // The cast assumes the constructor received a PRE_Cewe; any other render engine throws
        // ClassCastException here.
        return (PRE_Cewe) mRenderEngine;
    }

    @Override
    public void startSwapContent() {
        // Without a registered listener, the swap request is silently ignored.
        if (mDnDDragStartListener != null) {
            Area swapArea = (Area) mTouchEngine.getSwapArea();
            switch (swapArea.getType()) {
                case Image:
                    // An empty image area with no entangled areas has nothing to drag, so no drag
                    // starts. An empty image that has entangled areas still drags.
                    if (swapArea.getAbstraction(AreaImage.class).isEmpty() && swapArea.getMarkers()
                            .get(Markers.Namespace.AREA_SET_ENTANGLED).getSize() == 0) {
                        return;
                    }
                    break;
                case Html:
                    // Same rule as for images: an empty text area still drags if it has entangled
                    // areas.
                    if (swapArea.getAbstraction(AreaHtml.class).isEmpty() && swapArea.getMarkers()
                            .get(Markers.Namespace.AREA_SET_ENTANGLED).getSize() == 0) {
                        return;
                    }
                    break;
                case SVG:
                    // SVG areas drag only when they have content; entanglement is not checked.
                    if (swapArea.getAbstraction(AreaSVG.class).isEmpty()) {
                        return;
                    }
                    break;
                default:
                    // Any other area type aborts the swap with an exception instead of starting a
                    // drag.
                    throw new UnsupportedOperationException("Unsupported areatype: " + swapArea.getType().toString());
            }
            // The drag starts from the most recent touch copied in onTouchEvent.
            mDnDDragStartListener.startAsDrag(mLastEvent);
        }
    }

    @Override
    public void endSwapContent() {

    }

    @Override
    public void registerOnDragStartListener(DnDOnDragStartListener dnDOnDragStartListener) {
        mDnDDragStartListener = dnDOnDragStartListener;
    }

    @Override
    public void unRegisterOnDragStartListener(DnDOnDragStartListener dnDOnDragStartListener) {
        // Clears the slot whatever listener is passed in.
        mDnDDragStartListener = null;
    }

    @Override
    public DnDAbleView getDnDView() {
        Area area;
        // Reads the same swap area that startSwapContent checked.
        area = (Area) mTouchEngine.getSwapArea();
        switch (area.getType()) {
            case Html:
                final AreaHtml textarea = area.getAbstraction(AreaHtml.class);
                // For non-empty text, the preview style comes from the first typeface, first
                // colour, first point size and first alignment found in the HTML.
                if (!textarea.isEmpty()) {
                    final IHtmlTextEditorPPM htmlEditor = IHtmlTextEditorPPM.editHTML(textarea);
                    List<ITypeface> tps =
                            htmlEditor.getFonttypes(AndroidGraphics.getInstance().getFontManager());
                    ITypeface typeFace = tps.get(0); // TODO okay? to get the first typeface?

                    int color = htmlEditor.getFirstColor();
                    float size = htmlEditor.getSizes(Unit.POINT).get(0);
                    Alignment alignment = htmlEditor.getAlignments().get(0);
                    FontSettings fontSetting = new FontSettings(typeFace.getFamilyName(),
                            color, typeFace, (int) size, true, alignment.getMode());
                    // A view may have only one parent, so the shared box is removed from any
                    // earlier layout before setup adds it to a new one.
                    if (mViewTextBox.getParent() != null) {
                        ((ViewGroup) mViewTextBox.getParent()).removeView(mViewTextBox);
                    }
                    mViewTextBox.setFontSettings(fontSetting);
                    mViewTextBox.setText(htmlEditor.getText());
                    mViewTextBox.setVisibility(VISIBLE);
                } else {
                    // For empty text the box is hidden, so the preview shows only the entangled
                    // drawings.
                    mViewTextBox.setFontSettings(null);
                    mViewTextBox.setVisibility(GONE);
                }
                // setup runs after the box is configured because it measures the layout that
                // contains the box.
                myDnDView.setup(area);
                return myDnDView;
            case SVG:
            case Image:
                // Image and SVG previews are new objects on each call, with a fixed height of 96
                // dip.
                return new DnDAbleView() {
                    final int size = UIProperties.dipToPix(96);

                    @Override
                    public void drawDnD(Canvas canvas) {
                        ((PRE_Cewe) mRenderEngine).drawPreview(new AndroidCanvas(canvas), area.getId(), size);
                        AreaHelper.CreateWithoutProject();
                        List<Area> allEntangledAreas = AreaHelper.getAllEntangledAreas(area);
                        // Only entangled areas with a drawing abstraction are painted, drawn over
                        // the main preview at the same size.
                        for (Area area1 : allEntangledAreas) {
                            if (area1.hasAbstraction(AreaDrawing.class)) {
                                ((PRE_Cewe) mRenderEngine).drawPreview(new AndroidCanvas(canvas), area1.getId(), size);
                            }
                        }
                    }

                    @Override
                    public int getDnDWidth() {
                        // Width follows the preview's aspect ratio; for example, a ratio of 1.5
                        // with a size of 288 px gives 432 px.
                        float previewAspectRatio = ((PRE_Cewe) mRenderEngine).getPreviewAspectRatio(area.getId());
                        return (int) (size * previewAspectRatio);
                    }

                    @Override
                    public int getDnDHeight() {
                        return size;
                    }

                    @Override
                    public boolean isDragable() {
                        return true;
                    }

                    public void setDraggingVisible(boolean visible) {

                    }

                };
            default:
        }
        // Other area types, or fall-through from the switch, give null, meaning no drag view.
        return null;
    }

    // Drag preview for text areas: the text box plus the drawings entangled with the area.
    class MyDnDView implements DnDAbleView {
        final int size = UIProperties.dipToPix(96);
        LinearLayout layout;

        /**
         * Rebuilds the layout on each call. Clearing the old layout first also frees the shared
         * text box from it.
         */
        void setup(final Area area) {
            if (layout != null) {
                layout.removeAllViews();
            }
            float width;
            // Width is size times the area's aspect ratio, but never less than size. A 300×100
            // area gives three times size; a 100×300 area is clamped to size.
            float aspectRatio = area.getWidth() / area.getHeight();
            width = size * aspectRatio;
            if (width < size) {
                width = size;
            }
            layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new ViewGroup.LayoutParams((int) width, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            // The text box spans the layout width and is centred horizontally.
            layout.addView(mViewTextBox, lp);
            AreaHelper.CreateWithoutProject();
            List<Area> entangled = AreaHelper.getAllEntangledAreas(area);
            // A row for drawings, size pixels high, is added only when entangled areas exist.
            if (entangled.size() > 0) {
                lp = new LinearLayout.LayoutParams((int) width, size);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                // This view looks up the entangled areas again on every draw instead of using the
                // list found above.
                View view = new View(getContext()) {
                    @Override
                    protected void onDraw(Canvas canvas) {
                        AreaHelper.CreateWithoutProject();
                        List<Area> allEntangledAreas = AreaHelper.getAllEntangledAreas(area);
                        for (Area area1 : allEntangledAreas) {
                            if (area1.hasAbstraction(AreaDrawing.class)) {
                                ((PRE_Cewe) mRenderEngine).drawPreview(new AndroidCanvas(canvas), area1.getId(), size);
                            }
                        }
                    }
                };
                layout.addView(view, lp);
            }
            // Guarantees a preview of at least size by size pixels.
            layout.setMinimumWidth(size);
            layout.setMinimumHeight(size);
            // Measured with at most 1000 px in each dimension, then laid out at the origin. This
            // gives getWidth and getHeight real values even though the layout is never attached to
            // a window.
            int measureSpec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
            layout.measure(measureSpec, measureSpec);
            layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        }

        @Override
        public void drawDnD(Canvas canvas) {
            // Draws the whole layout tree straight onto the drag canvas; valid only after setup.
            layout.draw(canvas);
        }

        @Override
        public int getDnDWidth() {
            return layout.getWidth();
        }

        @Override
        public int getDnDHeight() {
            return layout.getHeight();
        }

        @Override
        public boolean isDragable() {
            return true;
        }

        public void setDraggingVisible(boolean visible) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view neither consumes the touch nor records it.
        if (isEnabled() == false) {
            return false;
        }
        // Recycles the earlier copy before replacing it; obtainNoHistory copies the event without
        // its historical samples.
        if (mLastEvent != null)
            mLastEvent.recycle();
        mLastEvent = MotionEvent.obtainNoHistory(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While disabled, touches reach neither child views nor this view.
        if (isEnabled() == false) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the stored copy when the view leaves its window.
        if (mLastEvent != null) {
            mLastEvent.recycle();
            mLastEvent = null;
        }
    }
}
