/*
 * Shows one project as a shopping-cart row: a preview image at the start, a quantity label and
 * title on top, a description slot below them, and a bottom toolbar with an edit button and a
 * minus/count/plus stepper, with the total price at the end lined up with that toolbar. The
 * constructor builds every child in code and links them through RelativeLayout rules, then
 * adjustPaddingAndSizes sets padding and stepper sizes for the current orientation, and runs again
 * on each configuration change. setModel copies a ModelProject into the views. Clicks only forward
 * the current model to an optional QuantityListener, and the controls change only when new values
 * are pushed back in.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.utils.UtilOrientation;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.core.text.UtilText;

@SuppressLint("ViewConstructor")
public class ViewProjectInCart extends RelativeLayout {

    /**
     * When false, the bottom padding is 0 in both orientations, so the row sits flush against
     * whatever follows it.
     */
    private boolean mWithBottomPadding;

    protected RelativeLayout mPreviewLayout;
    protected ImageView mPreview;
    private TextView mEditButton;
    protected TextView mQuantity;
    protected TextView mTitle;
    protected TextView mDescriptionText;
    protected TextView mTotalPrice;
    private LinearLayout mEditLayout;

    private UIController mController;
    private ImageView mIncreaseQuantity;
    private ImageView mDecreaseQuantity;
    private TextView mQuantityText;
    private QuantityListener mQuantityListener;
    /**
     * Holds either mDescriptionText or a view passed to setDescription(View), never both.
     */
    protected FrameLayout mDescription;  // we need a layout to put preview or plain text inside

    protected ViewMode mViewMode;
    protected ModelProject mModel;


    /**
     * mNoPreview stays in the image view until setModel sets the project's own preview bitmap.
     */
    public ViewProjectInCart(Context context, boolean withBottomPadding, Bitmap mNoPreview) {
        super(context);
        mController = UIController.getInstance(context);
        mWithBottomPadding = withBottomPadding;
        int marginRight = UIProperties.dipToPix(12);
        int marginBottom = UIProperties.dipToPix(12);


        // Forces the preview container to exactly 160dp wide in landscape or 96dp in portrait,
        // whatever width the parent offers, and passes the height spec through unchanged;
        // orientation is checked again on every measure pass.
        mPreviewLayout = new RelativeLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(
                                UtilOrientation.isDeviceInLandscapeMode(context) ? UIProperties.dipToPix(160) : UIProperties.dipToPix(96)
                                , MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };


        // Each child gets a generated id before any rule names it, because RelativeLayout resolves
        // rules by id among its children at layout time; the preview container is added last, yet
        // earlier rules can still anchor to it.
        mPreviewLayout.setId(ViewCompat.generateViewId());
        RelativeLayout.LayoutParams imgLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mPreview = new AppCompatImageView(getContext());
        mPreview.setImageBitmap(mNoPreview);
        mPreview.setId(ViewCompat.generateViewId());
        mPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mPreviewLayout.addView(mPreview, imgLP);

        // One enabled/disabled tint list is shared by the edit text and the stepper icons, so
        // setEnabled(false) in setQuantity(int) greys out the icons.
        ColorStateList iconColor = ContextCompat.getColorStateList(getContext(), R.color.enabled_disabled_icon);

        mEditButton = new TextView(getContext());
        mEditButton.setBackgroundResource(R.drawable.rounded_corners_light_background);
        mEditButton.setText(R.string.button_edit);
        mEditButton.setTextColor(iconColor);
        mEditButton.setId(ViewCompat.generateViewId());
        mEditButton.setGravity(Gravity.CENTER);
        mEditButton.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.marginLarge),
                0,
                getContext().getResources().getDimensionPixelSize(R.dimen.marginLarge),
                0);

        // The model is read when the click happens, not when the listener was set, so the click
        // forwards whatever setModel stored last.
        mEditButton.setOnClickListener(v -> {
            if (mQuantityListener != null) {
                mQuantityListener.editModel(getModel());
            }
        });


        mQuantity = new AppCompatTextView(getContext());
        mQuantity.setId(ViewCompat.generateViewId());
        mQuantity.setTextAppearance(context, R.style.LinkTextButton);
        // INVISIBLE keeps the label's space until setQuantity(int) switches it to VISIBLE or GONE.
        mQuantity.setVisibility(View.INVISIBLE);

        LayoutParams quantityLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        quantityLP.addRule(RelativeLayout.END_OF, mPreviewLayout.getId());
        quantityLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        quantityLP.setMargins(0, 0, 0, marginBottom);
        addView(mQuantity, quantityLP);

        mTitle = new AppCompatTextView(getContext());
        mTitle.setId(ViewCompat.generateViewId());
        mTitle.setTextAppearance(context, R.style.LinkTextButton);
        mTitle.setSelected(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams titleLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Title and description both start after mQuantity, which itself starts after the preview,
        // so the label's width shifts both of them sideways.
        titleLP.addRule(RelativeLayout.END_OF, mQuantity.getId());
        titleLP.addRule(RelativeLayout.ALIGN_PARENT_END);
        titleLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleLP.setMargins(0, 0, 0, marginBottom);
        addView(mTitle, titleLP);

        // this is either some plaintext or some preview image layout
        mDescription = new FrameLayout(getContext());
        mDescription.setId(ViewCompat.generateViewId());
        LayoutParams previewLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        previewLP.addRule(RelativeLayout.BELOW, mTitle.getId());
        previewLP.addRule(RelativeLayout.END_OF, mQuantity.getId());
        previewLP.setMargins(0, 0, marginRight, marginBottom);
        addView(mDescription, previewLP);

        mDescriptionText = new AppCompatTextView(getContext());
        mDescriptionText.setTextAppearance(context, R.style.TextAppearance_Small);
        mDescription.addView(mDescriptionText);



        mTotalPrice = new AppCompatTextView(getContext());
        mTotalPrice.setId(ViewCompat.generateViewId());
        mTotalPrice.setSingleLine(true);
        mTotalPrice.setTextAppearance(context, R.style.TextAppearance_SmallerMedium);
        mTotalPrice.setSelected(true);
        mTotalPrice.setGravity(Gravity.CENTER);

        mEditLayout = new LinearLayout(getContext());
        mEditLayout.setOrientation(LinearLayout.HORIZONTAL);
        mEditLayout.setId(View.generateViewId());

        // price is vertically aligned to the edit toolbar
        LayoutParams layoutLP = new LayoutParams(LayoutParams.WRAP_CONTENT, 0);
        layoutLP.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutLP.addRule(RelativeLayout.ALIGN_BOTTOM, mEditLayout.getId());
        layoutLP.addRule(RelativeLayout.ALIGN_TOP, mEditLayout.getId());
        addView(mTotalPrice, layoutLP);

        LayoutParams toolbarLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The toolbar runs from the preview's start edge to the price's start edge, below the
        // description and pinned to the parent bottom.
        toolbarLP.addRule(RelativeLayout.ALIGN_START, mPreviewLayout.getId());
        toolbarLP.addRule(RelativeLayout.START_OF, mTotalPrice.getId());
        toolbarLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        toolbarLP.addRule(RelativeLayout.BELOW, mDescription.getId());
        toolbarLP.setMargins(0, getContext().getResources().getDimensionPixelSize(R.dimen.marginMedium), 0, 0);
        addView(mEditLayout, toolbarLP);


        mIncreaseQuantity = new AppCompatImageView(getContext(), null, R.style.AccentedIcon);
        mIncreaseQuantity.setBackgroundResource(R.drawable.rounded_corners_light_background_right);
        mIncreaseQuantity.setImageTintList(iconColor);
        mIncreaseQuantity.setId(ViewCompat.generateViewId());
        mIncreaseQuantity.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_ico_plus));
        mIncreaseQuantity.setAdjustViewBounds(true);
        mIncreaseQuantity.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.defaultPadding),
                getContext().getResources().getDimensionPixelSize(R.dimen.defaultPadding),
                getContext().getResources().getDimensionPixelSize(R.dimen.defaultPadding),
                getContext().getResources().getDimensionPixelSize(R.dimen.defaultPadding));
        mIncreaseQuantity.setOnClickListener(v -> {
            if (mQuantityListener != null) {
                mQuantityListener.increaseQuantity(getModel());
            }
        });
        mDecreaseQuantity = new AppCompatImageView(getContext());
        mDecreaseQuantity.setBackgroundResource(R.drawable.rounded_corners_light_background_left);
        mDecreaseQuantity.setImageTintList(iconColor);
        mDecreaseQuantity.setId(ViewCompat.generateViewId());
        mDecreaseQuantity.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_ico_minus));
        mDecreaseQuantity.setAdjustViewBounds(true);
        mDecreaseQuantity.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.defaultPadding),
                getContext().getResources().getDimensionPixelSize(R.dimen.defaultPadding),
                getContext().getResources().getDimensionPixelSize(R.dimen.defaultPadding),
                getContext().getResources().getDimensionPixelSize(R.dimen.defaultPadding));
        mDecreaseQuantity.setOnClickListener(v -> {
            if (mQuantityListener != null) {
                mQuantityListener.decreaseQuantity(getModel());
            }
        });

        mQuantityText = new TextView(getContext());
        mQuantityText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.view_customer_header_color));
        mQuantityText.setGravity(Gravity.CENTER);

        // Order is edit, minus, count, plus, which matches the left-rounded background on minus
        // and the right-rounded one on plus.
        mEditLayout.addView(mEditButton);
        mEditLayout.addView(mDecreaseQuantity);
        mEditLayout.addView(mQuantityText);
        mEditLayout.addView(mIncreaseQuantity);


        LayoutParams previewLayoutLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        previewLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_START);
        previewLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The preview is pinned top-start and ends above the toolbar, so its height is the space
        // left above the toolbar, while its width comes from the fixed onMeasure above.
        previewLayoutLP.addRule(RelativeLayout.ABOVE, mEditLayout.getId());
        addView(mPreviewLayout, previewLayoutLP);


        // Must run after the preview container has been added, since adjustPaddingAndSizes casts
        // its layout params to RelativeLayout.LayoutParams.
        adjustPaddingAndSizes();
    }
    /**
     * setTotalPrice and setModel also affect the price, and setTotalPrice changes its visibility
     * by blankness, so whichever of these calls comes last decides visibility.
     */
    public void setPriceVisible(boolean visible){
        mTotalPrice.setVisibility(visible?VISIBLE:GONE);
    }

    /**
     * Landscape uses 5% of the controller's width, e.g. 2000 px gives 100 px; portrait uses a
     * fixed 12dp.
     */
    private static int getPreviewHorizontalPadding(Context context) {
        return UtilOrientation.isDeviceInLandscapeMode(context) ? (int) (UIController.getInstance(context).getWidth() * 0.05) : UIProperties.dipToPix(12);
    }

    /**
     * Portrait uses 24dp top/bottom padding, equal start and end padding and a 32dp stepper
     * height; landscape uses 56dp, a 20dp end padding and 42dp. The branch comes from the
     * controller's orientation, while the horizontal padding comes from UtilOrientation.
     */
    private void adjustPaddingAndSizes() {

        LayoutParams previewLayoutLP = (LayoutParams) mPreviewLayout.getLayoutParams();
        int height;
        int previewHorizontalPadding = getPreviewHorizontalPadding(getContext());
        if (mController.getCurrentOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            int padding = UIProperties.dipToPix(24);
            if (mWithBottomPadding) {
                setPadding(previewHorizontalPadding, padding, previewHorizontalPadding, padding);
            } else {
                setPadding(previewHorizontalPadding, padding, previewHorizontalPadding, 0);
            }
            // The preview's end margin equals the horizontal padding, keeping the same gap between
            // the image and the text column as between the image and the row edge.
            previewLayoutLP.setMargins(0, 0, previewHorizontalPadding, 0);
            height = UIProperties.dipToPix(32);
        } else {
            int padding = UIProperties.dipToPix(56);
            if (mWithBottomPadding) {
                setPadding(previewHorizontalPadding, padding, UIProperties.dipToPix(20), padding);
            } else {
                setPadding(previewHorizontalPadding, padding, UIProperties.dipToPix(20), 0);
            }
            previewLayoutLP.setMargins(0, 0, previewHorizontalPadding, 0);
            height = UIProperties.dipToPix(42);
        }


        int marginStart = getContext().getResources().getDimensionPixelSize(R.dimen.marginLarge);
        int smallMarginStart = getContext().getResources().getDimensionPixelSize(R.dimen.hairline);
        // The edit button fills the toolbar height, minus sits a large margin after it, and count
        // and plus follow with a hairline gap; in portrait that is minus 32×32dp, count 64×32dp
        // and plus 32×32dp.
        setSize(mEditButton, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
        setSize(mDecreaseQuantity, height, height, marginStart);
        setSize(mQuantityText, 2 * height, height, smallMarginStart);
        setSize(mIncreaseQuantity, height, height, smallMarginStart);
    }

    /**
     * Builds fresh LinearLayout params on every call, so repeated calls after configuration
     * changes replace the old sizes and margins rather than adding to them; the margin is applied
     * on the left only.
     */
    private void setSize(View v, int width, int height, int margin) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        lp.setMargins(margin, 0, 0, 0);
        v.setLayoutParams(lp);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Changes only the label text, not its visibility; the label starts INVISIBLE, so the text
     * shows only after setQuantity(int) has made it VISIBLE.
     */
    public void setQuantity(String quantity) {
        mQuantity.setText(quantity);
    }

    /**
     * Shows "N× " beside the title only for a positive count. For zero or less the label is set
     * GONE, and the title then anchors to the parent start.
     * The stepper text below is set for every count, e.g. 3 gives "3×".
     */
    public void setQuantity(int count) {
        if (count > 0) {
            mQuantity.setText(String.format("%d× ", count));
            mQuantity.setVisibility(View.VISIBLE);
        } else {
            mQuantity.setVisibility(View.GONE);
        }
        mQuantityText.setText(String.format("%d×", count));
        // Enabling uses the model's stored quantity, not the count argument, so a model must be
        // set first; e.g. with minimum 1, maximum 5 and quantity 1, minus is disabled and plus
        // enabled.
        mIncreaseQuantity.setEnabled(getModel().getMaximumQuantity() > getModel().getQuantity());
        mDecreaseQuantity.setEnabled(getModel().getMinimumQuantity() < getModel().getQuantity());

        // INVISIBLE rather than GONE keeps the stepper's space, so the toolbar and the price
        // beside it keep their size when the stepper is hidden.
        int visibility = getModel().quantityShouldBeShown() ? View.VISIBLE : View.INVISIBLE;
        mQuantityText.setVisibility(visibility);
        mIncreaseQuantity.setVisibility(visibility);
        mDecreaseQuantity.setVisibility(visibility);
    }

    /**
     * Puts the text view back in place of any custom view, but leaves the slot's visibility as it
     * was, so a slot that setModel hid for a blank description stays hidden.
     */
    public void setDescription(String description) {
        mDescriptionText.setText(description);
        mDescription.removeAllViews();
        mDescription.addView(mDescriptionText);
    }

    /**
     * Replaces the slot content with v; addView throws IllegalStateException if v already has a
     * parent.
     */
    public void setDescription(View v) {
        mDescription.removeAllViews();
        mDescription.addView(v);
    }

    /**
     * Only stores the mode and returns early when it is unchanged; nothing in this class reads it
     * afterwards.
     */
    public void setViewMode(ViewMode mode) {
        if (mViewMode == mode) {
            return;
        }
        mViewMode = mode;

    }

    /**
     * mModel is assigned before setQuantity because that method reads getModel() to enable the
     * stepper buttons. The description slot is reset to the text view and hidden when blank, and
     * updateButtons runs last so a subclass sees the fully applied model.
     */
    public void setModel(ModelProject project) {
        mModel = project;
        setQuantity(project.getQuantity());
        mTitle.setText(project.getTitle());
        mPreview.setImageBitmap(project.getPreview());
        mTotalPrice.setText(Formatter.formatMoney(getContext(), project.getTotalPriceMoney()));
        mDescriptionText.setText(project.getDescription());
        mDescription.removeAllViews();
        mDescription.addView(mDescriptionText);
        mDescription.setVisibility(UtilText.isBlank(project.getDescription()) ? GONE : VISIBLE);
        updateButtons();
    }

    /**
     * Empty hook, called at the end of setModel, for subclasses to refresh their own controls.
     */
    protected void updateButtons() {
        // overwrite if needed
    }

    /**
     * Blank text hides the price, any other text shows it.
     */
    public void setTotalPrice(String priceText) {
        mTotalPrice.setText(priceText);
        mTotalPrice.setVisibility(UtilText.isBlank(priceText) ? GONE : VISIBLE);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Padding and stepper sizes depend on orientation, so they are recomputed here; the
        // preview width needs no call because onMeasure checks orientation itself.
        adjustPaddingAndSizes();
    }

    public ModelProject getModel() {
        return mModel;
    }

    public void setQuantityListener(QuantityListener listener){
        mQuantityListener=listener;
    }


    /**
     * Receives the model behind each click; the view changes its own quantity display only when
     * setQuantity or setModel is called again.
     */
    interface QuantityListener{
        void increaseQuantity(ModelProject project);
        void decreaseQuantity(ModelProject project);
        void editModel(ModelProject project);
    }

    /**
     * Does nothing in this class; the callback is dropped unless a subclass overrides this method.
     */
    public void setProjectActionCallback(ProjectActionCallback cb){
        // implement this in subclass
    }

    /**
     * Stored by setViewMode; this class does not branch on it.
     */
    public enum ViewMode {
        FULLBUTTONS,
        MENU
    }

}
