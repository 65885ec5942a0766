/*
 * Shows the large product information page, either inline or inside a fullscreen dialog. The
 * layout is inflated and its child views are looked up on a background task, and mLoaded is
 * signalled once the fields are set. Every public setter first blocks on mLoaded and then posts
 * its UI change to a main-looper Handler. showAsDialog waits for loading and lets only one dialog
 * open across all instances. When the dialog closes by auto-closing, the view is saved as a Bundle
 * (class name plus state) in a static field so that reopenDialog can rebuild it by reflection.
 * Rebuilding calls onRestoreInstanceState, which reconstructs the view and shows the dialog again.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.product_info;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialog;
import de.brilaro.android.views.scrollviews.FixedScrollView;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.viewproduct.SubProductInfo;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.UIS_MainStart;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewChoicePageLayout;
import de.brilaro.core.concurrent.TriggerCondition;

import java.lang.reflect.Method;

/**
 * This view is shown to the user if he clicks an "large-infobox"
 * <p>
 * Information needed to display:
 * - Title
 * - Subtitle
 * - SubProductInfos
 * - Price
 * - Main text
 * - Teaser text
 * - price disclaimer, configured through the ViewChoicePageLayout
 */
public abstract class ViewProductInfo extends FrameLayout {
    /**
     * Holds the Bundle from saveInstanceBundle after an auto-closing dismissal. It is cleared on
     * any other dismissal and after reopenDialog has used it.
     */
    public static Bundle sSavedDialog;

    /**
     * Static, so it is shared by every instance. It is set when a dialog is shown and reset on
     * dismissal, and while it is set showAsDialog does nothing.
     */
    private static boolean sInstanceIsOpen;

    /**
     * Called by reconstructFrom with the activity's ViewContext and the enum read back from the
     * saved Bundle. Any exception it throws is rethrown wrapped in a RuntimeException.
     */
    public interface ReconstructionMethod<EnumType> {
        void reconstruct(ViewContext ctx, EnumType enumType) throws Exception;
    }

    /**
     * The view enum constant, the same as the one of the corresponding tile view.
     * It is used to create this view again.
     */
    Enum mReconstructionArgs;
    /**
     * Method used to create this view again from the enum constant.
     */
    ReconstructionMethod mReconstructionMethod;

    /**
     * This is needed, because the views get inflated in another thread.
     */
    protected TriggerCondition mLoaded = new TriggerCondition(this::post);

    /**
     * These are all views of the layout with prepared methods to change things in the UI safely.
     */
    protected TextView
            mTitle,
            mSubtitle,
            mPrice,
            mTeaser,
            mMainText,
            mPriceDisclaimer,
            mDeliveryText,
            mCategoriesText;
    protected ViewGroup
            mMainTextFrame,
            mTeaserFrame,
            mDeliveryTextFrame,
            mCategoriesTextFrame,
            mFooterFrame;
    protected ViewGroup mSubProductInfos, mMainLayout;

    protected FixedScrollView mContentScrollView;
    protected FullscreenDialog mDialog;

    public ViewProductInfo(Context context) {
        this(context, null);
    }

    public ViewProductInfo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * All view fields stay null until the background task assigns them, so code must reach them
     * only after mLoaded.await or inside mLoaded.then.
     */
    public ViewProductInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        UIController.asyncViewInit(() -> {
            // Inflated without a parent, so the layout stays detached until addView runs on the
            // main thread.
            mMainLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_product_info, null);
            mContentScrollView = mMainLayout.findViewById(R.id.content_scrollview);
            mTitle = mMainLayout.findViewById(R.id.title);
            mSubtitle = mMainLayout.findViewById(R.id.subtitle);
            mPrice = mMainLayout.findViewById(R.id.price);
            mSubProductInfos = mMainLayout.findViewById(R.id.subproduct_infos);
            mTeaser = mMainLayout.findViewById(R.id.teaser);
            mMainText = mMainLayout.findViewById(R.id.main_text);
            mMainTextFrame = mMainLayout.findViewById(R.id.main_text_frame);
            mTeaserFrame = mMainLayout.findViewById(R.id.teaser_frame);
            mPriceDisclaimer = mMainLayout.findViewById(R.id.price_disclaimer);
            mDeliveryText = mMainLayout.findViewById(R.id.delivery_text);
            mDeliveryTextFrame = mMainLayout.findViewById(R.id.delivery_text_frame);
            mCategoriesText = mMainLayout.findViewById(R.id.categories_text);
            mCategoriesTextFrame = mMainLayout.findViewById(R.id.categories_text_frame);
            mFooterFrame = mMainLayout.findViewById(R.id.footer_frame);

            // Lets the scrolled content draw inside the bottom padding that updatePadding sets,
            // instead of being clipped at it.
            mContentScrollView.setClipToPadding(false);

            LinearLayout contentLayout = mMainLayout.findViewById(R.id.content_layout);

            // Three times the disclaimer spacing. For example, a 10px dimension gives 30px of
            // bottom padding on the content layout.
            int bottomPadding = context.getResources().getDimensionPixelSize(R.dimen.disclaimer_padding_vertical) * 3;

            // Hack to get padding on the content layout.
            contentLayout.setPadding(
                    contentLayout.getPaddingLeft(),
                    contentLayout.getPaddingTop(),
                    contentLayout.getPaddingRight(),
                    bottomPadding);

            // Colouring the disclaimer and attaching the layout are posted to the main-thread
            // handler, because views are changed only on that thread. Setters post to the same
            // handler.
            post(() -> {
                mPriceDisclaimer.setBackgroundColor(context.getResources().getColor(R.color.disclaimer_background_light));
                mPriceDisclaimer.setTextColor(Color.BLACK);

                addView(mMainLayout);
            });
            // Raised on the background thread right after the post, which releases callers blocked
            // in await and runs the callbacks registered through then.
            mLoaded.signal();
        });
    }

    /**
     * Blocks the caller until loading is done, then returns the frame for the caller to fill.
     */
    public ViewGroup getFooterFrame() throws InterruptedException {
        mLoaded.await();
        return mFooterFrame;
    }

    public void addToSubProductInfos(View v, LinearLayout.LayoutParams p) throws InterruptedException {
        mLoaded.await();
        post(() -> mSubProductInfos.addView(v, p));
    }

    /**
     * The sub-product view is built on the calling thread and added before the optional separator.
     * The separator is an empty View whose height is the subproduct_info_separator_height
     * dimension.
     */
    public void addSubProductInfo(SubProductInfo i, boolean addSeparator) throws InterruptedException {
        ViewSubProductInfo view = new ViewSubProductInfo(getContext());
        view.setSubProductInfo(i);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addToSubProductInfos(view, lp);
        if (addSeparator) {
            addToSubProductInfos(new View(getContext()), new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getContext().getResources().getDimension(R.dimen.subproduct_info_separator_height)));
        }
    }

    public void setTitle(String titleText) throws InterruptedException {
        mLoaded.await();
        post(() -> mTitle.setText(titleText));
    }

    public void setSubtitle(String subtitleText) throws InterruptedException {
        mLoaded.await();
        post(() -> mSubtitle.setText(subtitleText));
    }

    public void setPrice(String priceText) throws InterruptedException {
        mLoaded.await();
        post(() -> mPrice.setText(priceText));
    }

    /**
     * A null text hides the whole frame. Otherwise the frame is made visible again and the text is
     * set. The categories, teaser and delivery setters follow the same rule.
     */
    public void setMainText(String text) throws InterruptedException {
        mLoaded.await();
        post(() -> {
            if (text == null) {
                mMainTextFrame.setVisibility(GONE);
            } else {
                mMainTextFrame.setVisibility(VISIBLE);
                mMainText.setText(text);
            }
        });
    }

    public void setCategoriesText(String text) throws InterruptedException {
        mLoaded.await();
        post(() -> {
            if (text == null) {
                mCategoriesTextFrame.setVisibility(GONE);
            } else {
                mCategoriesTextFrame.setVisibility(VISIBLE);
                mCategoriesText.setText(text);
            }
        });
    }

    public void setTeaserText(String text) throws InterruptedException {
        mLoaded.await();
        post(() -> {
            if (text == null) {
                mTeaserFrame.setVisibility(GONE);
            } else {
                mTeaserFrame.setVisibility(VISIBLE);
                mTeaser.setText(text);
            }
        });
    }

    public void setDeliveryText(String text) throws InterruptedException {
        mLoaded.await();
        post(() -> {
            if (text == null) {
                mDeliveryTextFrame.setVisibility(GONE);
            } else {
                mDeliveryTextFrame.setVisibility(VISIBLE);
                mDeliveryText.setText(text);
            }
        });
    }

    public void setDisclaimerConfig(DisclaimerConfig cfg) throws InterruptedException {
        mLoaded.await();
        // The disclaimer is changed on the main thread after the await.
        post(() -> ViewChoicePageLayout.setDisclaimerConfig(mPriceDisclaimer, cfg));
        // Update the padding once the changed disclaimer has been measured
        main.runDelayed(this::updatePadding, 100);
    }

    /**
     * Sends every post to a Handler on the main looper, so posted work runs on the main thread
     * whether or not the view is attached yet.
     */
    @Override
    public boolean post(Runnable action) {
        return postDelayed(action, 0);
    }

    @Override
    public boolean postDelayed(Runnable action, long delayMillis) {
        // Created lazily because the mLoaded initializer already captures post before this field
        // is ever assigned.
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        return mMainHandler.postDelayed(action, delayMillis);
    }

    Handler mMainHandler;

    /**
     * Stores the concrete subclass name and the view's own saved state. restoreInstance reads both
     * keys back.
     */
    public static Bundle saveInstanceBundle(ViewProductInfo view) {
        Bundle b = new Bundle();
        b.putString("__class", view.getClass().getName());
        b.putParcelable("__state", view.onSaveInstanceState());
        return b;
    }

    /**
     * This can actually be used to reopen this view in a dialog or directly.
     */
    public static View restoreInstance(Bundle b, Context ctx) {
        try {
            // Needs a public constructor taking only a Context. Restoring the state runs
            // onRestoreInstanceState, which also opens the dialog. Any failure is rethrown as a
            // RuntimeException.
            Class<?> clazz = Class.forName(b.getString("__class"));
            ViewProductInfo view = (ViewProductInfo) clazz.getConstructor(Context.class).newInstance(ctx);
            view.onRestoreInstanceState(b.getParcelable("__state"));
            return view;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the key plus "_class" and the key plus "_ord"; for example, key "enum" gives
     * "enum_class" and "enum_ord". A null enum writes nothing, and getEnum then returns null.
     */
    public static void putEnum(Bundle b, String key, Enum E) {
        if (E == null)
            return;
        b.putString(key + "_class", E.getClass().getName());
        b.putInt(key + "_ord", E.ordinal());
    }

    public static Enum getEnum(Bundle b, String key) {
        try {
            String clazzName = b.getString(key + "_class");
            if (clazzName == null) {
                return null;
            }
            Class<?> clazz = Class.forName(clazzName);
            // The enum's static values() is invoked reflectively and indexed by the stored
            // ordinal, so the same constant comes back only while the declaration order is
            // unchanged.
            Method m = clazz.getMethod("values");
            Enum[] values = (Enum[]) m.invoke(clazz);
            return values[b.getInt(key + "_ord")];
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Bundle onSaveInstanceState() {
        Bundle b = new Bundle();
        b.putParcelable("super", super.onSaveInstanceState());
        putEnum(b, "enum", mReconstructionArgs);
        return b;
    }

    public <X> void setReconstructionMethod(ReconstructionMethod<X> m, Enum args) {
        mReconstructionArgs = args;
        mReconstructionMethod = m;
    }

    /**
     * Does nothing unless a UIS_MainStart instance exists and a reconstruction method is set.
     */
    protected void reconstructFrom(Bundle b) {
        try {
            UIS_MainStart activityInstance = UIS_MainStart.getInstance();
            if (activityInstance != null) {
                if (mReconstructionMethod != null) {
                    mReconstructionMethod.reconstruct(activityInstance.getViewContext(), getEnum(b, "enum"));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state must be the Bundle built by onSaveInstanceState. The superclass state is
        // restored first, then the view is reconstructed, then the dialog is shown.
        Bundle b = (Bundle) state;
        super.onRestoreInstanceState(b.getParcelable("super"));
        reconstructFrom(b);
        showAsDialog();
    }

    /**
     * Shows the content inside a {@link FullscreenDialog}.
     */
    public void showAsDialog() {
        // Runs only after loading, because the dialog embeds this view and its inflated layout.
        mLoaded.then(() -> {
            if (sInstanceIsOpen) return;
            sInstanceIsOpen = true;

            // The dialog's next button just dismisses it.
            mDialog = UtilDialog.createFullscreen(getContext(), this, getContext().getString(R.string.st_tile_title_pip))
                    .setNextButtonListener((dlg) -> dlg.dismiss())
                    .create();

            // If the dialog was closed automatically, the instance is saved so it can be reopened later.
            mDialog.setOnDismissListener((dialog, isHopefullyNotStillOpen) -> {
                // Both branches reset sInstanceIsOpen, so a later showAsDialog can open a dialog
                // again.
                if (FullscreenDialog.isAutoClosing(mDialog)) {
                    sSavedDialog = saveInstanceBundle(ViewProductInfo.this);
                } else {
                    sSavedDialog = null;
                }
                sInstanceIsOpen = false;
            });

            mDialog.show();
        });
    }

    /**
     * This should be called when ViewProductInfo needs to reopen the dialog.
     */
    public static void reopenDialog(Context ctx) {
        // The saved Bundle is used only once. Restoring it shows the dialog, so the returned view
        // is not needed here.
        if (sSavedDialog != null) {
            restoreInstance(sSavedDialog, ctx);
            sSavedDialog = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updatePadding();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Sets the scroll view's bottom padding to the disclaimer's measured height, so the last
     * content can scroll clear of it. For example, a 120px disclaimer gives paddingBottom 120.
     * setPadding is skipped when the value is already correct.
     */
    private void updatePadding() {
        int paddingBottom = mPriceDisclaimer.getMeasuredHeight();
        if (mContentScrollView.getPaddingBottom() != paddingBottom) {
            mContentScrollView.setPadding(
                    mContentScrollView.getPaddingLeft(),
                    mContentScrollView.getPaddingTop(),
                    mContentScrollView.getPaddingRight(),
                    paddingBottom);
        }
    }
}
