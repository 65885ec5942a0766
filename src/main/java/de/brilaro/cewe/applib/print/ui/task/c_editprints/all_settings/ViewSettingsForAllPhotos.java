/*
 * Shows one screen for choosing the format, aspect ratio and quantity that apply to every print,
 * with a preview that masks and insets a placeholder to show the print's relative size. The
 * constructor inflates the layout and builds three bottom sheets on the thread group, then signals
 * the loaded condition. setData, price updates and most UI changes are queued behind that
 * condition. Each sheet selection writes into the settings view's Data and ends in onDataChanged,
 * which refreshes the price and animates targetAspect and the placeholder padding. onMeasure and
 * onLayout stack a preview frame above a bottom frame sized for the tallest sheet plus the bottom
 * bar.
 */
package de.brilaro.cewe.applib.print.ui.task.c_editprints.all_settings;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.drawables.ArrowDrawable;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.PriceDetails;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.drawables.PrintEditorDrawable;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.all_settings.ViewEditPrintSettings.Data;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.views.ViewBottomSheet;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.views.ViewBottomSheetAspectRatio;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.views.ViewBottomSheetFormat;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.views.ViewBottomSheetPhotoCount;
import de.brilaro.cewe.applib.print.util.UtilPrintInfo;
import de.brilaro.cewe.applib.print.util.UtilPrintPriceDetails;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.CWProjectXTCIPrints;
import de.brilaro.cewe.prints.model.LastUsedSettings;
import de.brilaro.cewe.prints.model.PrintAspectRatio;
import de.brilaro.cewe.prints.model.PrintCollection;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.core.math.Vec2f;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads in the background and displays a screen to change settings for all prints that will be ordered.
 * It uses {@link ViewEditPrintSettings} to display the settings, but adds a bottom bar
 * and sliding sheets, to change the settings.
 */
public class ViewSettingsForAllPhotos extends LoadingFrame implements ViewEditPrintSettings.OnDataChanged,
        ViewBottomSheetAspectRatio.OnAspectRatioSelected, ViewBottomSheetFormat.OnFormatSelected,
        ViewBottomSheetPhotoCount.OnChangeAmount, ViewBottomSheet.OnCloseSheet, ViewEditPrintSettings.OnViewAction {

    /**
     * Holds the current Data; sheet callbacks read it, change one field and write it back.
     */
    ViewEditPrintSettings editPrintSettings;
    /**
     * Preview area whose padding, animated through sizeVisPadding, shrinks the visible image to
     * show the relative print size.
     */
    ImageView placeholderImage;

    ViewButtonNavigationBottomBar bottomBar;
    CoordinatorLayout bottomFrame;
    View topFrame;

    /**
     * Overlay laid out over the placeholder's padded area; it draws the side masks and the
     * dimension arrows.
     */
    HatchingAndArrows hatchingAndArrows;

    /**
     * Set on a background thread in setData and read by the price computation in updatePriceText.
     */
    CWProjectAbstractPrints project;

    // ==============================================
    // SHEETS
    // ==============================================

    ViewBottomSheetFormat formatSheet;
    ViewBottomSheetPhotoCount photoCountSheet;
    ViewBottomSheetAspectRatio aspectRatioSheet;

    /**
     * Optional; onClickNext(View) does nothing while this is null.
     */
    Runnable onClickNext;

    List<PrintType> availablePrints; // sorted by height (smallest height == smallest print): not size!

    /**
     * Delegates to the three-argument constructor; all setup happens there.
     */
    public ViewSettingsForAllPhotos(Context context) {
        this(context, null);
    }

    public ViewSettingsForAllPhotos(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewSettingsForAllPhotos(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflation and sheet creation run asynchronously in the thread group, so the view fields
        // stay null until loaded signals. Callers must go through loaded (await, then, isSignaled)
        // before touching them.
        UIController.asyncViewInit(threads, () -> {
            ViewGroup contents =
                    (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.settings_for_all_photos, this,
                            false);

            editPrintSettings = contents.findViewById(R.id.settings);
            placeholderImage = contents.findViewById(R.id.placeholder_image);
            bottomFrame = contents.findViewById(R.id.bottom_frame);
            bottomBar = contents.findViewById(R.id.raised_bottom_bar);
            topFrame = contents.findViewById(R.id.image_frame);

            bottomBar.setNextButtonClickListener(this::onClickNext);
            bottomBar.showInfoIcon();

            editPrintSettings.setOnViewAction(this);

            hatchingAndArrows = new HatchingAndArrows(getContext());

            // On tablets the placeholder fills the frame's height and wraps its width, instead of
            // using the layout's sizes.
            if (UIProperties.IsScreenTablet()) {
                placeholderImage.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                placeholderImage.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            }

            // All three sheets share this themed context, so they get the light bottom-sheet style
            // whatever this view's theme is.
            ContextThemeWrapper wrapper =
                    new ContextThemeWrapper(getContext(), R.style.PhotoPrintBottomSheetLight);
            formatSheet = new ViewBottomSheetFormat(wrapper);
            addBottomSheet(bottomFrame, formatSheet, ViewGroup.LayoutParams.MATCH_PARENT);

            photoCountSheet = new ViewBottomSheetPhotoCount(wrapper);
            addBottomSheet(bottomFrame, photoCountSheet, ViewGroup.LayoutParams.MATCH_PARENT);

            aspectRatioSheet = new ViewBottomSheetAspectRatio(wrapper);
            addBottomSheet(bottomFrame, aspectRatioSheet, ViewGroup.LayoutParams.MATCH_PARENT);

            aspectRatioSheet.setOnAspectRatioSelectedListener(this);
            formatSheet.setOnFormatSelectedListener(this);
            photoCountSheet.setListenerOnChangeAmount(this);

            // Shows the inflated contents. The loaded signal is sent only afterwards, from the
            // main-thread block below.
            switchToView(contents, null);

            // The overlay is added last, so it sits after the contents in child order and is drawn
            // above them. Signalling here releases every action queued with loaded.then.
            main.run(() -> {
                addView(hatchingAndArrows);
                loaded.signal();
            });

        });
    }

    /**
     * Every background task of this view runs in this group, so onDetachedFromWindow can interrupt
     * all of them with one call.
     */
    ThreadGroup threads = new ThreadGroup(ViewSettingsForAllPhotos.class.getName());

    public void setOnPopupClick(final View.OnClickListener ocl) {
        // Deferred because bottomBar does not exist until the async init has finished.
        loaded.then(() -> bottomBar.setPopupClickListener(ocl));
    }

    /**
     * Gate between the async init and all UI work. Actions passed to then() wait for signal(), and
     * await() blocks the calling thread.
     */
    TriggerCondition loaded = new TriggerCondition(main::runNow);

    /**
     * Blocks until initialization has finished, so it must not be called from the thread that has
     * to run the init's main-thread step.
     */
    public Data getData() throws InterruptedException {
        loaded.await();
        return editPrintSettings.getData();
    }

    /** Never forget to pass now the available prints. You may pass in a custom article id in the lastUsedSettings */
    public void setData(CWProjectAbstractPrints project, List<PrintType> types) {
        // Sorting, the model reads and the PrintType lookup run off the UI thread. Only the final
        // UI update is queued behind loaded. An empty types list fails at get(0) whenever a
        // fallback is needed.
        Forked.forkInto(threads, () ->
        {
            availablePrints = new ArrayList<>(types);
            Collections.sort(availablePrints, new Comparator<PrintType>() {
                @Override
                public int compare(PrintType o1, PrintType o2) {
                    // The negated reversed compare equals Float.compare(o1.y, o2.y), so the sort
                    // is ascending by height. Heights 10 and 15 give -Float.compare(15, 10) = -1,
                    // which puts 10 first. Index 0 is therefore the smallest print.
                    return -Float.compare(o2.getSize().y, o1.getSize().y);
                }
            });
            ViewSettingsForAllPhotos.this.project = project;
            boolean isXtci = project instanceof CWProjectXTCIPrints;
            LastUsedSettings lastUsedSettings = project.getModel().get().lastUsedSettings().get();

            // A missing or empty default article falls back to the smallest available print and is
            // stored back into the last-used settings.
            if (lastUsedSettings.defaultArticleId().get() == null || lastUsedSettings.defaultArticleId().get().isEmpty()) {
                lastUsedSettings.defaultArticleId().set(availablePrints.get(0).getId());
            }


            PrintType printType;
            try {
                // The stored id may name an article that no longer resolves. In that case the
                // smallest available print replaces it, both in the settings and for this screen.
                printType = PrintType.fromId(getContext(), lastUsedSettings.defaultArticleId().get(), true);
            } catch (EntityNotFoundException e) {
                //the last used settings referenced a price type which may not be around anymore
                lastUsedSettings.defaultArticleId().set(availablePrints.get(0).getId());
                try {
                    printType = PrintType.fromId(getContext(), availablePrints.get(0).getId(), true);
                } catch (EntityNotFoundException eNEx) {
                    //this should never happen
                    throw new RuntimeException(eNEx);
                }
            }

            // The aspect ratio and quantity come straight from the last-used settings; only the
            // format is checked.
            Data data = new Data(
                    printType,
                    lastUsedSettings.defaultAspectRatio().get(),
                    lastUsedSettings.defaultQuantity().get()
            );

            // The order matters. The overlay's bubble sizes and the format list are set before
            // setData, the sheets are synced to the same Data, and onDataChanged then starts the
            // price and preview animation.
            loaded.then(() -> {
                hatchingAndArrows.setPrintTypes(availablePrints);
                setAvailableFormats(availablePrints);
                editPrintSettings.setData(data);
                // The aspect-ratio control is shown only for projects of the XTCI print class.
                editPrintSettings.setAspectRatioVisible(isXtci);

                aspectRatioSheet.selectAspectRatio(data.aspectRatio);
                formatSheet.selectFormat(data.format);
                photoCountSheet.setAmount(data.quantity);
                onDataChanged(data);
            });
        });


    }

    protected void setAvailableFormats(List<PrintType> availableFormats) {
        formatSheet.setAvailableFormats(availableFormats);
    }

    Thread updatePriceText;

    /**
     * Synchronized so that concurrent callers swap the worker field one at a time. The price is
     * computed on a group thread, and only the bottom-bar update waits for loaded.
     */
    protected synchronized void updatePriceText(Data newData) {

        // The previous worker is handed in so a newer change can take its place.
        updatePriceText = ThreadUtils.switchThreadIgnoreInterrupt(threads, updatePriceText, () ->
        {

            PriceDetails d = UtilPrintPriceDetails.fromSettingsForAllPrints(
                    getContext(),
                    newData.format,
                    newData.quantity,
                    project
            );


            loaded.then(() ->
            {
                // d is captured from the worker, so the popup and the info text always come from
                // the same price computation.
                bottomBar.setPopupView(d.toQuantitativePriceDetails().getSimplePopupView(getContext()));
                bottomBar.setInfoText(d.getBottomBarInfoText());
            });
        });
    }

    public void setOnClickNext(Runnable onClickNext) {
        this.onClickNext = onClickNext;
    }

    /**
     * Bound as the bottom bar's next-button listener in the constructor; the View argument is
     * ignored.
     */
    protected void onClickNext(View unused) {
        if (this.onClickNext != null) {
            onClickNext.run();
        }
    }


    /**
     * Formats a length given in tenths of a millimetre, either in inches with a ″ sign or in
     * centimetres, as UtilPrintInfo decides for the print type.
     */
    protected String getLengthString(Resources res, PrintType printType, float sizeIn10thMM) {
        if (UtilPrintInfo.useImperialSystem(getContext(), printType)) {
            return String.format("%s″", UtilPrintInfo.formatInInch(getContext(), sizeIn10thMM, 0.1f));
        } else {
            return String.format("%s cm", UtilPrintInfo.formatInCm(getContext(), sizeIn10thMM, 0.1f));
        }
    }

    /**
     * Returns the type with the greatest height. With ties the first one wins because the
     * comparison is strict, and an empty list gives null.
     */
    PrintType getLargestType(List<PrintType> types) {
        PrintType largest = null;
        for (PrintType e : types) {
            if (largest == null || largest.getSize().y < e.getSize().y) {
                largest = e;
            }
        }
        return largest;
    }

    /**
     * f is the height ratio to the largest print, since both 16/9 factors cancel. With a 1600×900
     * placeholder, heights 100 and 150: f = 0.667, w = 0.667 × min(1600, 1600) = 1066, paddingX =
     * (1600 − 1066) / 2 = 267, and paddingY = (int)(900 − 599.6) / 2 = 150. Before the first
     * layout the placeholder is 0×0, so the result is 0.
     */
    int[] determineSizeIndicatingPadding(PrintType forPrint) {
        PrintType largest = getLargestType(availablePrints);

        float h = largest.getSize().y * (16f / 9f);
        float fh = forPrint.getSize().y * (16f / 9f);
        float f = fh / h;

        int w =
                (int) (f * Math.min(placeholderImage.getWidth(), placeholderImage.getHeight() * (16f / 9f)));
        int paddingX = (placeholderImage.getWidth() - w) / 2;

        int paddingY = (int) (placeholderImage.getHeight() - w / (16f / 9f)) / 2;
        return new int[]{paddingX, paddingY};
    }

    /**
     * Width-to-height ratio of the unmasked middle of the overlay. At its initial 0, onDraw's mask
     * width becomes width/2, so both masks cover the whole overlay.
     */
    float targetAspect = 0;

    public float getTargetAspect() {
        return targetAspect;
    }

    /**
     * Setter used by aspectAnimator through its property name, so renaming it breaks the
     * animation. The frames are relaid out only once they exist.
     */
    public void setTargetAspect(float targetAspect) {
        this.targetAspect = targetAspect;
        requestLayout();
        if (loaded.isSignaled()) {
            bottomFrame.requestLayout();
            hatchingAndArrows.requestLayout();
        }
    }

    /**
     * Horizontal and vertical inset of the placeholder, applied to both sides; the animators drive
     * it through the X and Y setters.
     */
    int[] sizeVisPadding = new int[]{0, 0}; // [x0,y0];

    public int[] getSizeVisPadding() {
        return sizeVisPadding;
    }

    public void setSizeVisPadding(int[] sizeVisPadding) {
        // Only the first two entries are kept.
        this.sizeVisPadding = Arrays.copyOf(sizeVisPadding, 2);
        loaded.then(() ->
        {
            placeholderImage.setPadding(
                    sizeVisPadding[0],
                    sizeVisPadding[1],
                    sizeVisPadding[0],
                    sizeVisPadding[1]

            );

            // The overlay's bounds are derived from the placeholder's padding, so they are reset
            // right after the padding changes.
            layoutArrows();
            requestLayout();
        });
    }

    public void setSizeVisPadding(int padX, int padY) {
        setSizeVisPadding(new int[]{padX, padY});
    }

    public int getSizeVisPaddingX() {
        return sizeVisPadding[0];
    }

    public int getSizeVisPaddingY() {
        return sizeVisPadding[1];
    }

    /**
     * Keeps the current Y value. This lets the X and Y animators run independently through the
     * named properties "sizeVisPaddingX" and "sizeVisPaddingY".
     */
    public void setSizeVisPaddingX(int sizeVisPaddingX) {
        setSizeVisPadding(sizeVisPaddingX, sizeVisPadding[1]);
    }

    public void setSizeVisPaddingY(int sizeVisPaddingY) {
        setSizeVisPadding(sizeVisPadding[0], sizeVisPaddingY);
    }

    /**
     * Kept so that a new data change can cancel animations still running from the previous one.
     */
    ObjectAnimator aspectAnimator = null;
    ObjectAnimator paddingAnimatorX = null;
    ObjectAnimator paddingAnimatorY = null;

    @Override
    public void onDataChanged(Data newData) {
        // The price is refreshed even when format is null; the preview is updated only when a
        // format is present.
        updatePriceText(newData);

        String dimVertical;
        String dimHorizontal;
        float aspect;
        if (newData.format != null) {
            // Classic keeps the print's own x/y ratio and labels both sides. Any other ratio
            // previews at 16:9 and labels the width as variable.
            if (newData.aspectRatio == PrintAspectRatio.CLASSIC) {
                Vec2f size = newData.format.getSize();

                aspect = size.x / size.y;

                dimVertical = getLengthString(getContext().getResources(), newData.format, newData.format.getSize().y);
                dimHorizontal = getLengthString(getContext().getResources(), newData.format, newData.format.getSize().x);
            } else {
                dimVertical = getLengthString(getContext().getResources(), newData.format, newData.format.getSize().y);
                dimHorizontal = getContext().getResources().getString(R.string.variable_length);
                aspect = (16f / 9f);

            }

            loaded.then(() ->
            {
                // Running animators are cancelled first, so that two animations never write the
                // same property at once.
                if (paddingAnimatorX != null) {
                    paddingAnimatorX.cancel();
                }

                if (paddingAnimatorY != null) {
                    paddingAnimatorY.cancel();
                }

                if (aspectAnimator != null) {
                    aspectAnimator.cancel();
                }

                // The padding is computed here on the UI path, from the placeholder's current
                // size. The new animations start from the current values, not from the old
                // targets.
                int[] targetPadding = determineSizeIndicatingPadding(newData.getFormat());
                aspectAnimator = ObjectAnimator.ofFloat(this, "targetAspect", targetAspect, aspect).setDuration(500);
                aspectAnimator.start();

                paddingAnimatorX = ObjectAnimator.ofInt(this, "sizeVisPaddingX", sizeVisPadding[0], targetPadding[0]).setDuration(500);
                paddingAnimatorX.start();

                paddingAnimatorY = ObjectAnimator.ofInt(this, "sizeVisPaddingY", sizeVisPadding[1], targetPadding[1]).setDuration(500);
                paddingAnimatorY.start();

                hatchingAndArrows.setArrowTexts(dimVertical, dimHorizontal);
                hatchingAndArrows.invalidate();
                requestLayout();

            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any background loading and price work still running for this view.
        threads.interrupt();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The view always takes the full size offered by the specs, whatever its children
        // measured.
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)
        );


        if (loaded.isSignaled()) {


            int expectedWidth =
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);


            int bottomFrameContentHeight = 0;
            // Each sheet is measured at full width, limited by this view's height. The bottom
            // frame must fit the tallest one plus the bar. For example, with height 2000, tallest
            // sheet 600 and bar 150, the bottom frame gets 750 and the top frame 1250.
            for (View v : new View[]{
                    formatSheet,
                    aspectRatioSheet,
                    photoCountSheet
            }) {
                v.measure(
                        expectedWidth,
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
                bottomFrameContentHeight = Math.max(bottomFrameContentHeight, v.getMeasuredHeight());
            }

            bottomBar.measure(
                    expectedWidth,
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));

            bottomFrameContentHeight += bottomBar.getMeasuredHeight();

            bottomFrame.measure(
                    expectedWidth,
                    MeasureSpec.makeMeasureSpec(bottomFrameContentHeight, MeasureSpec.EXACTLY));

            topFrame.measure(
                    expectedWidth,
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - bottomFrameContentHeight,
                            MeasureSpec.EXACTLY));

            // The overlay gets exactly the placeholder's size minus its padding, matching the
            // bounds set in layoutArrows.
            hatchingAndArrows.measure(
                    MeasureSpec.makeMeasureSpec(
                            placeholderImage.getMeasuredWidth() - placeholderImage.getPaddingLeft() - placeholderImage.getPaddingRight(),
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(
                            placeholderImage.getMeasuredHeight() - placeholderImage.getPaddingTop() - placeholderImage.getPaddingBottom(),
                            MeasureSpec.EXACTLY)
            );
        }

    }

    /**
     * Sets the bounds directly without a layout pass. It is used for views whose position is
     * derived from another view's padding.
     */
    void setViewBounds(View toLayout, int l, int t, int r, int b) {
        toLayout.setLeft(l);
        toLayout.setTop(t);
        toLayout.setRight(r);
        toLayout.setBottom(b);
    }

    protected void layoutArrows() {
        setViewBounds(
                hatchingAndArrows,
                placeholderImage.getLeft() + placeholderImage.getPaddingLeft(),
                placeholderImage.getTop() + placeholderImage.getPaddingTop(),
                placeholderImage.getRight() - placeholderImage.getPaddingRight(),
                placeholderImage.getBottom() - placeholderImage.getPaddingBottom()
        );
    }

    boolean isFirstLayout = true;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!loaded.isSignaled()) {
            return;
        }

        // Re-measures with the current size so the frames' measured sizes are up to date before
        // they are placed.
        ViewSettingsForAllPhotos.this.measure(
                MeasureSpec.makeMeasureSpec(ViewSettingsForAllPhotos.this.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(ViewSettingsForAllPhotos.this.getMeasuredHeight(), MeasureSpec.EXACTLY)
        );

        topFrame.layout(
                0,
                0,
                topFrame.getMeasuredWidth(),
                topFrame.getMeasuredHeight()
        );

        bottomFrame.layout(
                0,
                topFrame.getBottom(),
                bottomFrame.getMeasuredWidth(),
                topFrame.getBottom() + bottomFrame.getMeasuredHeight()
        );

        // The placeholder fills the top frame inside that frame's padding.
        setViewBounds(
                placeholderImage,
                topFrame.getLeft() + topFrame.getPaddingLeft(),
                topFrame.getTop() + topFrame.getPaddingTop(),
                topFrame.getRight() - topFrame.getPaddingRight(),
                topFrame.getBottom() - topFrame.getPaddingBottom()
        );

        layoutArrows();

        // On the first layout after data arrives, the placeholder finally has a real size. Running
        // onDataChanged again after 50 ms recomputes the padding, which was 0 before. It runs only
        // once.
        if (isFirstLayout && editPrintSettings.getData() != null)
        {
            isFirstLayout = false;
            main.runDelayed(50, () ->
            {

                onDataChanged(new Data(editPrintSettings.getData()));
                requestLayout();

            });

        }

    }

    ViewBottomSheet activeSheet = null;

    /**
     * Collapses all three sheets and then toggles the chosen one. Passing the sheet that is
     * already active returns at once.
     */
    protected void openSheet(View toActivate) {
        if (toActivate == activeSheet) {
            return; // quick win
        }

        for (ViewBottomSheet vbs : new ViewBottomSheet[]{
                aspectRatioSheet,
                formatSheet,
                photoCountSheet}) {
            vbs.collapseBottomSheet();
        }
        // The cast accepts null, which leaves every sheet collapsed.
        activeSheet = (ViewBottomSheet) toActivate;

        if (activeSheet != null) {
            activeSheet.toggleBottomSheet();
        }
    }


    /**
     * Each sheet sits at the bottom of the coordinator with its own BottomSheetBehavior and
     * reports closing back to this view.
     */
    protected void addBottomSheet(ViewGroup toLayout, ViewBottomSheet sheet, int height) {
        CoordinatorLayout.LayoutParams params =
                new CoordinatorLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.BOTTOM;
        params.setBehavior(new BottomSheetBehavior<>());

        toLayout.addView(sheet, params);
        sheet.setOnCloseSheet(this);
    }

    // === CALLBACKS

    @Override
    public void onCloseSheet(ViewBottomSheet bottomSheet) {
        // Clearing activeSheet matters because openSheet ignores the active sheet; without it, the
        // same sheet could not be reopened after closing.
        if (bottomSheet == activeSheet) {
            activeSheet = null;
        }

    }

    @Override
    public void onClickFormat() {
        openSheet(formatSheet);
    }

    @Override
    public void onClickAspectRatio() {
        openSheet(aspectRatioSheet);
    }

    @Override
    public void onClickQuantity() {
        openSheet(photoCountSheet);
    }

    /**
     * The Data in the settings view is updated in place. A copy is handed to onDataChanged, so
     * later edits do not reach the queued preview work.
     */
    @Override
    public void onAspectRatioSelected(PrintAspectRatio aspectRatio) {
        Data d = editPrintSettings.getData();
        d.aspectRatio = aspectRatio;
        editPrintSettings.setData(d);
        onDataChanged(new Data(d));
    }

    @Override
    public void onFormatSelected(PrintType format) {
        Data d = editPrintSettings.getData();
        d.format = format;
        editPrintSettings.setData(d);
        onDataChanged(new Data(d));
    }

    @Override
    public void onChangeAmount(int newAmount) {
        Data d = editPrintSettings.getData();
        d.quantity = newAmount;
        editPrintSettings.setData(d);
        // Unlike the other callbacks, this one passes the same Data object the settings view
        // holds, not a copy.
        onDataChanged(d);
    }

    /** Specialized view which darkens the areas beside the print and displays dimension arrows over an image */
    protected class HatchingAndArrows extends View {

        /**
         * A plain translucent black fill, alpha 76 of 255, used for the side masks.
         */
        Paint hatchingPaint;
        ArrowDrawable rightLeft;
        ArrowDrawable topBottom;

        public HatchingAndArrows(Context context) {
            super(context);

            int patternColor = getContext().getResources().getColor(R.color.black_70percent_opaque);

            Bitmap horizontalPatternBitmap =
                    PrintEditorDrawable.createSlantMaskWithColor(patternColor);

            BitmapShader horizontalPatternBitmapShader =
                    new BitmapShader(horizontalPatternBitmap, Shader.TileMode.REPEAT,
                            Shader.TileMode.REPEAT);

            hatchingPaint = new Paint();
            hatchingPaint.setStyle(Paint.Style.FILL);
            hatchingPaint.setColor(Color.argb(76, 0, 0, 0));

            // rightLeft spans the width and topBottom spans the height. The loop below gives both
            // the same styling.
            rightLeft = new ArrowDrawable(
                    Gravity.RIGHT,
                    Gravity.LEFT
            );

            topBottom = new ArrowDrawable(
                    Gravity.TOP,
                    Gravity.BOTTOM
            );

            for (ArrowDrawable arrow : new ArrowDrawable[]{rightLeft, topBottom}) {
                arrow.setStrokeWidth(UIProperties.dipToPix(2));
                arrow.setTextColor(Color.BLACK);
                arrow.setLineColor(Color.WHITE);
                arrow.setTextSize(UIProperties.dipToPix(15));
                arrow.setTipSize(UIProperties.dipToPix(10));
                arrow.setTextBubbleDrawable(
                        getContext().getResources().getDrawable(R.drawable.arrow_drawable_bubble));
            }

            rightLeft.setText("");
            topBottom.setText("");
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int paddingPx = getContext().getResources().getDimensionPixelSize(R.dimen.defaultPadding);

            float availableWidth = getWidth();
            // The masks cover whatever is wider than targetAspect times the height. For a width of
            // 800, height 400 and aspect 1.5, that is (800 − 600) / 2 = 100 px on each side. A
            // narrower print gives 0 and no masks.
            float minMaskWidth = Math.max(0f, (availableWidth - targetAspect * (float) getHeight()) / 2f);

            Rect leftMask = new Rect(0, 0, (int) minMaskWidth, getHeight());
            Rect rightMask = new Rect((int) (getWidth() - minMaskWidth), 0, getWidth(), getHeight());

            if (minMaskWidth > 0) {
                canvas.drawRect(leftMask, hatchingPaint);
                canvas.drawRect(rightMask, hatchingPaint);
            }

            Rect ninetyDegRot = rightLeft.measureBubble();

            // The horizontal arrow is a one-pixel-high band near the bottom, inset by half its
            // bubble height plus the padding, and spanning the gap between the masks.
            int y = getHeight() - ninetyDegRot.height() / 2 - paddingPx;
            Rect rightLeftRect = new Rect(
                    leftMask.right,
                    y,
                    rightMask.left,
                    y + 1);

            Rect topBottomRect = topBottom.measureBubble();

            // The vertical arrow is a one-pixel-wide band just right of the left mask, inset by
            // half its bubble width plus the padding.
            int x = leftMask.right + topBottomRect.width() / 2 + paddingPx;
            Rect ninetyDegRotRect = new Rect(
                    x,
                    0,
                    x + 1,
                    getHeight());

            rightLeft.setBounds(rightLeftRect);
            topBottom.setBounds(ninetyDegRotRect);
            rightLeft.draw(canvas);
            topBottom.draw(canvas);

        }

        @Override
        public void invalidate() {
            // The arrow drawables are invalidated as well, so text changes made through
            // setArrowTexts are redrawn.
            super.invalidate();
            rightLeft.invalidateSelf();
            topBottom.invalidateSelf();
        }

        public void setArrowTexts(String vertical, String horizontal) {
            topBottom.setText(vertical);
            rightLeft.setText(horizontal);
        }

        /**
         * Returns the wider of two rectangles; a null first argument yields the second.
         */
        protected Rect maxRect(Rect a, Rect b) {
            if (a == null) {
                return b;
            }

            if (a.width() > b.width()) {
                return a;
            }
            return b;
        }

        /**
         * Fixes each bubble at its widest possible text so the bubbles keep their size when the
         * texts change. The horizontal size comes from the variable-length text alone. The
         * vertical size is the widest height label among the given types.
         */
        public void setPrintTypes(List<PrintType> types) {
            // we need to assign worst case texts to layout correctly. This sucks, I know, but there is no reliable event
            // we can use. The only point where we now all formats (not aspect ratio!) is here
            rightLeft.setText(getContext().getResources().getString(R.string.variable_length));
            Rect fixedHorizontal = null;
            fixedHorizontal = maxRect(fixedHorizontal, rightLeft.measureText());

            Rect fixedVertical = null;
            for (PrintType matching : types) {
                topBottom.setText(getLengthString(getResources(), matching, matching.getSize().y));
                fixedVertical = maxRect(fixedVertical, topBottom.measureText());
            }

            topBottom.setFixedBubbleSize(fixedVertical);
            rightLeft.setFixedBubbleSize(fixedHorizontal);

        }
    }

}
