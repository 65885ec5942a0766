/*
 * Shows a dimmed overlay of square drop targets, one per Section, that appears while a matching
 * drag enters and picks the target under the pointer as the drop section. setSections turns
 * sections into Partitions, each with a DropSection, a composite background drawable and a Rect.
 * onLayout fills those rects and sets each drawable's edge shape, and onDraw paints them.
 * Hit-testing in dragOver and onTouchEvent reads the same rects. A drop over a target imports at
 * once; a drop over nothing is stored so a later touch on a target can still import it. initDnD
 * must be called first, since it registers the listener and sets the accepted flavors.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dnd.DataFlavor;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDEvent;
import de.brilaro.android.core.ui.dnd.DnDViewWrapper;
import de.brilaro.android.core.ui.dnd.DnDWrapper;
import de.brilaro.android.core.ui.dnd.DragSource;
import de.brilaro.android.core.ui.dnd.DragSourceAdapter;
import de.brilaro.android.core.ui.dnd.DropTarget;
import de.brilaro.android.core.ui.dnd.DropTargetListener;
import de.brilaro.android.core.ui.dnd.ExportHandler;
import de.brilaro.android.core.ui.dnd.ImportHandler;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.cewe.applib.core.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * In this view some dnd targets can be placed.
 */
public class ViewDragTargets extends View{
    /**
     * Edge length of each square target in dip, turned into pixels once in the constructor.
     */
    private static final int TARGET_SIZE_DIP = 128;

    // constants
    private final int[] STATE_PRESSED = new int[]{android.R.attr.state_pressed};
    /**
     * Drawable states for targets: the selected section is drawn pressed, every other one enabled.
     */
    private final int[] STATE_NORMAL = new int[]{android.R.attr.state_enabled};
    private final int mTargetSize;
    private int mTargetMargin, mLineMargin;
    /**
     * Rebuilt by setSections. Its order is the order targets are laid out left to right and line
     * by line.
     */
    private List<Partition> mPartitions;
    /**
     * Section under the pointer, or null over empty space; onDraw highlights it and drop and
     * onTouchEvent import into it.
     */
    private DropSection mSelectedSection;
    /**
     * Filled by initDnD from the import handler; accepts compares incoming transferables against
     * it.
     */
    private List<DataFlavor> mAcceptedDataFlavors = new ArrayList<DataFlavor>();

    private ListenerViewDragTargets mListener;
    /**
     * These three fields hold a drop that landed outside every target, so onTouchEvent can finish
     * it later.
     */
    private DragSource mLastDragSource;
    private DropTarget mLastDropTarget;
    private Transferable mLastTransferable;
    private IDragTargets mDragListener;

    public ViewDragTargets(Context ctx, List<Section> sections){
        super(ctx);
        mTargetSize = UIProperties.dipToPix(TARGET_SIZE_DIP);
        mTargetMargin = UIProperties.dipToPix(1);
        mLineMargin = UIProperties.GetPadding();

        setSections(sections);
    }

    /**
     * A missing position is inferred from the index: the first of several is LEFT, a lone section
     * SINGLE, the last RIGHT, the rest CENTER. For example, 3 sections give LEFT, CENTER, RIGHT.
     * onLayout then resets every position from its line, so this mostly sets the starting
     * background.
     */
    public void setSections(List<Section> sections){
        int cnt = sections.size();
        mPartitions = new ArrayList<>(cnt);
        for(int i = 0, n = sections.size(); i < n; i++){
            BGPosition pos = sections.get(i).pos;
            if(pos == null){
                if(i == 0){
                    if(sections.size() > 1){
                        pos = BGPosition.LEFT;
                    }
                    else{
                        pos = BGPosition.SINGLE;
                    }
                }
                else if(i == sections.size() - 1){
                    pos = BGPosition.RIGHT;
                }
                else{
                    pos = BGPosition.CENTER;
                }
            }

            mPartitions.add(new Partition(sections.get(i).s,
                    new DrawableDropTargetBG(getContext(),
                            pos,
                            sections.get(i).d)));
        }
        // Partition rects stay empty until the next onLayout, so a layout pass is requested for
        // the new sections to be drawn and hit.
        requestLayout();
    }

    public void setSections(Section... sections){
        setSections(Arrays.asList(sections));
    }

    public ViewDragTargets(Context ctx, Section... sections){
        this(ctx, Arrays.asList(sections));
    }

    /**
     * Dims the whole view with half-transparent black, then draws each partition at its laid-out
     * rect. State is compared by DropSection, so two partitions sharing one section would both
     * light up.
     */
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        canvas.drawColor(0x88000000);

        for(int i = 0, n = mPartitions.size(); i < n; i++){
            Partition partition = mPartitions.get(i);
            boolean isSelected = partition.getSection() == mSelectedSection;
            Drawable drawable = partition.getDrawable();
            // TODO try with only one drawable
            drawable.setState(isSelected ? STATE_PRESSED : STATE_NORMAL);
            drawable.setBounds(partition.getRect());
            drawable.draw(canvas);
        }
    }

    /**
     * Uses one line, or two if all targets side by side are wider than the view, and centres each
     * line and the block of lines. Example with 256 px targets, a 2 px margin and a 700 px wide
     * view: 3 targets need 256*3+2*2 = 772 px, so two lines with ceil(3/2) = 2 per line. The first
     * line gets LEFT and RIGHT at left 350-(258*2-2)/2 = 93, and the second gets one SINGLE target
     * centred.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom){
        super.onLayout(changed, left, top, right, bottom);

        int lineCnt;
        int sectionsCnt = mPartitions.size();

        int fullWidth = mTargetSize * sectionsCnt + (sectionsCnt - 1) * mTargetMargin;
        if(fullWidth > getMeasuredWidth()){
            lineCnt = 2;
        }
        else{
            lineCnt = 1;
        }

        if(lineCnt <= 0){
            return;
        }

        int targetCntPerLine = (int) Math.ceil(sectionsCnt * 1d / lineCnt);

        int targetSize = mTargetSize;
        int lineMargin = mLineMargin;
        int nextTop = getMeasuredHeight() / 2;
        int nextLeft = getMeasuredWidth() / 2;

        // Shifts the start upward by half the block height, so the lines are centred vertically
        // around the middle.
        nextTop -= ((targetSize + lineMargin) * lineCnt - lineMargin) / 2;

        int sectionCounter = 0;
        for(int i = 0; i < lineCnt; i++){
            // The last line takes whatever is left, so it may hold fewer targets than
            // targetCntPerLine.
            int targetCntInLine = Math.min(targetCntPerLine, sectionsCnt - sectionCounter);
            nextLeft = getMeasuredWidth() / 2;
            nextLeft -= ((targetSize + mTargetMargin) * targetCntInLine - mTargetMargin) / 2;
            for(int j = 0; j < targetCntInLine; j++){
                Partition partition = mPartitions.get(sectionCounter);
                Rect rect = partition.getRect();
                rect.set(nextLeft, nextTop, nextLeft + targetSize, nextTop + targetSize);

                BGPosition position;
                if(j == 0){
                    if(targetCntInLine > 1){
                        position = BGPosition.LEFT;
                    }
                    else{
                        position = BGPosition.SINGLE;
                    }
                }
                else if(j < targetCntInLine - 1){
                    position = BGPosition.CENTER;
                }
                else{
                    position = BGPosition.RIGHT;
                }
                // The edge shape depends on the target's place in its own line, so a two-line
                // layout can differ from the positions chosen in setSections.
                partition.getDrawable().setPosition(position);

                nextLeft += targetSize + mTargetMargin;
                sectionCounter++;
            }
            nextTop += targetSize + lineMargin;
        }
    }

    /**
     * Wraps this view as an import-only drop target. The drop itself runs through the given import
     * handler, and listener hears which section took the drop. Accepted flavors are replaced, not
     * appended, on each call.
     */
    public void initDnD(DnDContext ctx, final ImportHandler importHandler, IDragTargets listener){
        mDragListener = listener;

        DnDWrapper dndWrapper = new DnDViewWrapper(this, ctx, false, 0f) {
            @Override
            public ImportHandler getImportHandler(){
                return importHandler;
            }

            @Override
            public boolean canExport(){
                return false;
            }

            @Override
            public boolean canImport(){
                return true;
            }

            @Override
            public ExportHandler getExportHandler(){
                return null;
            }
        };
        // accept required data flavors
        DataFlavor[] flavors = importHandler.getSupportedDataFlavors();
        mAcceptedDataFlavors.clear();
        for(DataFlavor flavor : flavors){
            mAcceptedDataFlavors.add(flavor);
        }
        dndWrapper.setDropTargetListener(new DnDListener());
        dndWrapper.setDragSourceListener(new DragSourceAdapter());
    }

    /**
     * Any touch hits the selection, then hides the overlay and tells the listener. It imports only
     * if the touch lands on a target and a drop was stored earlier; otherwise it returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        setSelectedSection((int) event.getX(), (int) event.getY());

        // touch event (clicked)
        setVisibility(INVISIBLE);
        if(mListener != null){
            mListener.onHide();
        }

        // The stored drop is used by this touch only, so later events or touches cannot import
        // the same transferable again.
        DropTarget lastDropTarget = mLastDropTarget;
        mLastDropTarget = null;
        if(mSelectedSection != null && lastDropTarget != null){
            if(mDragListener != null){
                mDragListener.droppedInSection(mSelectedSection);
            }
            return lastDropTarget.getImportHandler().importData(mLastDragSource, lastDropTarget,
                    mLastTransferable);
        }
        return false;
    }

    /**
     * Every partition is checked, so with overlapping rects the last one containing the point
     * wins. invalidate is called only when the selection really changes, including the change to
     * null over empty space.
     */
    private void setSelectedSection(int x, int y){

        boolean contains = false;

        // choose the selected partition
        for(int i = 0, n = mPartitions.size(); i < n; i++){
            Rect rect = mPartitions.get(i).getRect();
            if(rect.contains(x, y)){
                if(mPartitions.get(i).getSection() != mSelectedSection){
                    mSelectedSection = mPartitions.get(i).getSection();
                    invalidate();
                }
                contains = true;
            }
        }

        // drop over nothing
        if(!contains && mSelectedSection != null){
            mSelectedSection = null;
            invalidate();
        }

    }

    /**
     * Returns true when the back press was used to clear the selection and hide the visible
     * overlay, false when the overlay was already hidden.
     */
    public boolean onBackButtonPress(){
        if(getVisibility() == View.VISIBLE){
            mSelectedSection = null;
            invalidate();

            setVisibility(INVISIBLE);
            if(mListener != null){
                mListener.onHide();
            }
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Only one per view.
     */
    public void setListener(ListenerViewDragTargets listener){
        mListener = listener;
    }

    /**
     * Ties a section to its drawable and to the Rect that onLayout fills in place; onDraw and
     * hit-testing share that same Rect object.
     */
    private static class Partition{
        private final DropSection mSection;
        private final DrawableDropTargetBG mDrawable;
        private final Rect mRect;

        public Partition(DropSection section, DrawableDropTargetBG d){
            mSection = section;
            mDrawable = d;
            mRect = new Rect();
        }

        public DropSection getSection(){
            return mSection;
        }

        public DrawableDropTargetBG getDrawable(){
            return mDrawable;
        }

        public Rect getRect(){
            return mRect;
        }
    }

    public interface ListenerViewDragTargets{
        void onShow(DnDEvent event);

        void onHide();
    }

    public enum DropSection{
        BACKGROUND_FOR_ALL,
        BACKGROUND_FOR_ONE,
        APPLY_TO_LEFT_PAGE,
        APPLY_TO_RIGHT_PAGE,
        APPLY_TO_CURRENT_PAGE,
        APPLY_TO_ALL_PAGES,
        APPLY_TO_OUTER_PAGES,
        APPLY_TO_INNER_PAGES
    }

    /**
     * Drives the overlay during a drag: shown on enter, selection followed on over, hidden after
     * exit, import or store on drop.
     */
    private class DnDListener implements DropTargetListener{

        long dragStartTime = 0;
        final int TIME_AFTER_WHICH_VIEW_BECOMES_INVISIBLE = 2000;

        /**
         * True only if a transferable exists and supports at least one flavor from initDnD; with
         * an empty flavor list nothing is accepted.
         */
        @Override
        public boolean accepts(DnDEvent event){
            if(event.getTransferable() != null){
                for(DataFlavor flavor : mAcceptedDataFlavors){
                    if(event.getTransferable().isDataFlavorSupported(flavor)){
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void dragEnter(DnDEvent event){
            // The enter time is used by dragExit to tell a brief pass-through from a real visit.
            dragStartTime = System.currentTimeMillis();
            // drag enter on the whole screen
            // show this view to enable free selection
            setVisibility(VISIBLE);
            if(mListener != null){
                mListener.onShow(event);
            }
        }

        @Override
        public void dragOver(DnDEvent event){
            float fx = event.getMotionEvent().getX();
            // Subtracts this view's top offset before hit-testing, because the partition rects are
            // laid out in this view's own coordinates.
            float fy = event.getMotionEvent().getY() - getTop();
            setSelectedSection((int) fx, (int) fy);
        }

        public void dropActionChanged(DnDEvent event){

        }

        @Override
        public void dragExit(DnDEvent event){
            // Hides after 500 ms if a section is selected or the drag stayed at least 2000 ms. For
            // example, leaving after 1500 ms with nothing selected keeps the overlay visible.
            long time = System.currentTimeMillis() - dragStartTime;
            if(mSelectedSection != null || time >= TIME_AFTER_WHICH_VIEW_BECOMES_INVISIBLE){
                postDelayed(new Runnable() {
                    @Override
                    public void run(){
                        setVisibility(INVISIBLE);
                        if(mListener != null){
                            mListener.onHide();
                        }
                    }
                }, 500);
            }
        }

        @Override
        public boolean drop(DnDEvent event){
            // With a section under the pointer, the listener is told first and the drop is
            // imported right away through the target's own import handler.
            if(mSelectedSection != null){
                if(mDragListener != null){
                    mDragListener.droppedInSection(mSelectedSection);
                }
                return event.getTarget().getImportHandler().importData(event.getSource(),
                        event.getTarget(),
                        event.getTransferable());
            }
            else{
                // remember the drop so a later touch can complete it
                mLastDragSource = event.getSource();
                mLastDropTarget = event.getTarget();
                mLastTransferable = event.getTransferable();
                return false;
            }
        }
    }

    public enum BGPosition{
        LEFT,
        CENTER,
        RIGHT,
        SINGLE
    }

    /**
     * A pos left null means setSections picks the position from the section's index.
     */
    public static class Section{
        BGPosition pos = null;
        Drawable d;
        DropSection s;

        public Section(DropSection sec, Drawable d){
            this.d = d;
            s = sec;
        }

        public Section(DropSection sec, Drawable d, BGPosition pos){
            this(sec, d);
            this.pos = pos;
        }
    }

    public interface IDragTargets{
        void droppedInSection(DropSection section);
    }

    /**
     * Composite target graphic: a position-dependent background shape with the section's content
     * drawn over it. Bounds, alpha, color filter and state are passed on to both.
     */
    private static class DrawableDropTargetBG extends Drawable{
        private final Paint mPaintEnabled = new Paint();
        private Drawable mBgEnabled;
        private Context mContext;
        private BGPosition mPosition;
        private final Drawable mContent;

        public DrawableDropTargetBG(Context ctx, BGPosition pos, Drawable content){
            mPaintEnabled.setColor(0xff00ff00);
            mContent = content;
            mContext = ctx;
            setPosition(pos);
        }

        /**
         * The early return keeps the current background instance. Otherwise a fresh resource
         * drawable is loaded, which has no bounds or state until onDraw sets them again before
         * drawing.
         */
        public void setPosition(BGPosition pos){
            if(mPosition != null && mPosition == pos){
                // optimisations prevents to reset the drawable
                return;
            }
            switch(pos){
                case LEFT:
                    mBgEnabled = mContext.getResources().getDrawable(R.drawable.shape_drag_targets_left);
                    break;
                case CENTER:
                    mBgEnabled = mContext.getResources().getDrawable(R.drawable.shape_drag_targets_center);
                    break;
                case RIGHT:
                    mBgEnabled = mContext.getResources().getDrawable(R.drawable.shape_drag_targets_right);
                    break;
                case SINGLE:
                default:
                    mBgEnabled = mContext.getResources().getDrawable(R.drawable.shape_drag_targets_single);
                    break;
            }
            mPosition = pos;
        }

        @Override
        public void draw(Canvas canvas){
            mBgEnabled.draw(canvas);
            mContent.draw(canvas);
        }

        @Override
        public int getOpacity(){
            return 0;
        }

        @Override
        public void setAlpha(int alpha){
            mBgEnabled.setAlpha(alpha);
            mContent.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf){
            mBgEnabled.setColorFilter(cf);
            mContent.setColorFilter(cf);
        }

        @Override
        public void setBounds(Rect bounds){
            super.setBounds(bounds);
            mBgEnabled.setBounds(bounds);
            mContent.setBounds(bounds);
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom){
            super.setBounds(left, top, right, bottom);
            mBgEnabled.setBounds(left, top, right, bottom);
            mContent.setBounds(left, top, right, bottom);
        }

        @Override
        public boolean setState(int[] stateSet){
            mContent.setState(stateSet);
            // Only the background's result is returned, so a change in the content's state alone
            // does not count as a state change.
            return mBgEnabled.setState(stateSet);
        }
    }
}
