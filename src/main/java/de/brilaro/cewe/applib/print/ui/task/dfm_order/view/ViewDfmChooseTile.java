/*
 * A FrameLayout tile that shows an icon, a headline, info text, an action button, a bracketed
 * action note and optional additional text, filled from XML attributes or from setters. The inner
 * layout is inflated through UIController.asyncViewInitAtRuntime. Every setter defers its work to
 * mLoaded.then, because the child view fields are assigned only inside that callback, just before
 * mLoaded.signal(). setEnabled and both note setters share updateActionNoteTextInternal, which
 * picks the note from the enabled state. Disabling also draws the whole tile through a
 * color-filtered layer.
 */
package de.brilaro.cewe.applib.print.ui.task.dfm_order.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.utils.Runnables;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.core.concurrent.TriggerCondition;

public class ViewDfmChooseTile
        extends
        FrameLayout {
    private ImageView mIcon;
    private TextView  mHeadlineText;
    private TextView  mInfoText;
    private TextView  mActionButton;
    private TextView  mActionNote;
    private TextView  mAdditionalText;

    private CharSequence mActionNoteText;
    private CharSequence mActionNoteDisabledText;

    /**
     * Guards all access to the child views; it is built with main.runLater as the way to run the
     * callbacks it releases.
     */
    TriggerCondition mLoaded = new TriggerCondition(r -> main.runLater(r));
    /**
     * Layer paint used only while the tile is disabled; its color filter is set in init(), not
     * here.
     */
    private final Paint grayscalePaint;

    public ViewDfmChooseTile(final Context pContext) {
        this(pContext, null);
    }

    public ViewDfmChooseTile(final Context pContext, final AttributeSet pAttributeSet) {
        this(pContext, pAttributeSet, 0);
    }

    public ViewDfmChooseTile(final Context pContext, final AttributeSet pAttributeSet,
                             final int pDefaultStyle) {
        super(pContext, pAttributeSet, pDefaultStyle);
        grayscalePaint = new Paint();
        // The attribute values go to the setters before init() starts inflation. This works
        // because each setter only queues its work on mLoaded instead of touching the still-null
        // child views.
        final TypedArray pStyledAttributes = getContext().obtainStyledAttributes(pAttributeSet, R.styleable.ViewDfmChooseTile, 0, 0);
        setIcon(pStyledAttributes.getDrawable(R.styleable.ViewDfmChooseTile_headlineIcon));
        setHeadlineText(pStyledAttributes.getText(R.styleable.ViewDfmChooseTile_headlineText));
        setInfoText(pStyledAttributes.getText(R.styleable.ViewDfmChooseTile_infoText));
        setActionButtonText(pStyledAttributes.getText(R.styleable.ViewDfmChooseTile_actionButtonText));
        setActionNoteText(pStyledAttributes.getText(R.styleable.ViewDfmChooseTile_actionNoteText));
        setActionNoteDisabledText(pStyledAttributes.getText(R.styleable.ViewDfmChooseTile_actionNoteDisabledText));
        // The TypedArray is recycled only after all reads, since the setters were already handed
        // the extracted values.
        pStyledAttributes.recycle();
        init();
    }

    private void init() {
        grayscalePaint.setColorFilter(new PorterDuffColorFilter(0xFFCCCCCC, PorterDuff.Mode.SRC_ATOP));
        // The content is inflated with attachToRoot false so that the child references can be
        // looked up first. mLoaded is signalled before the content is added to this view through
        // main.runNow.
        UIController.asyncViewInitAtRuntime(ViewDfmChooseTile.this, () -> {
            ViewGroup contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dfm_choose_tile, ViewDfmChooseTile.this, false);
            mIcon = (ImageView) contentView.findViewById(R.id.tile_headline_icon);
            mHeadlineText = (TextView) contentView.findViewById(R.id.tile_headline_text);
            mInfoText = (TextView) contentView.findViewById(R.id.tile_info_text);
            mActionButton = (TextView) contentView.findViewById(R.id.tile_action_button);
            mActionNote = (TextView) contentView.findViewById(R.id.tile_action_note);
            mAdditionalText = (TextView) contentView.findViewById(R.id.tile_additional_text);
            mLoaded.signal();
            main.runNow(() -> {
                ViewDfmChooseTile.this.addView(contentView);
            });
        });
    }

    public void setIcon(final Drawable icon) {
        mLoaded.then(() -> {
            mIcon.setImageDrawable(icon);
        });
    }

    public void setHeadlineText(final CharSequence text) {
        mLoaded.then(() -> {
            mHeadlineText.setText(text);
        });
    }

    public void setInfoText(final CharSequence text) {
        mLoaded.then(() -> {
            mInfoText.setText(text);
        });
    }

    public void setActionButtonText(final CharSequence text) {
        mLoaded.then(() -> {
            mActionButton.setText(text);
        });
    }

    public void setAction(final Runnable pOnAction) {
        // A null action still installs a listener; Runnables.runIfNotNull makes its clicks do
        // nothing.
        mLoaded.then(() ->
                mActionButton.setOnClickListener(view -> Runnables.runIfNotNull(pOnAction)));
    }

    /**
     * Chooses the normal or the disabled note by isEnabled(). For example, an enabled tile with
     * note "free" shows "(free)", while a null or empty choice hides the note. It is called only
     * from mLoaded callbacks, so mActionNote is assigned by then.
     */
    private void updateActionNoteTextInternal() {
        final CharSequence pString;
        if (this.isEnabled()) {
            pString = mActionNoteText;
        } else {
            pString = mActionNoteDisabledText;
        }
        if (pString != null && pString.length() != 0) {
            mActionNote.setVisibility(VISIBLE);
            mActionNote.setText(String.format("(%s)", pString));
        } else {
            mActionNote.setText(pString);
            mActionNote.setVisibility(GONE);
        }
    }

    public void setActionNoteText(final CharSequence pActionNoteText) {
        mLoaded.then(() -> {
            mActionNoteText = pActionNoteText;
            updateActionNoteTextInternal();
        });
    }

    public void setActionNoteDisabledText(final CharSequence pActionNoteDisabledText) {
        mLoaded.then(() -> {
            mActionNoteDisabledText = pActionNoteDisabledText;
            updateActionNoteTextInternal();
        });
    }

    public void setAdditionalText(final CharSequence additionalText) {
        mLoaded.then(() -> {
            mAdditionalText.setText(additionalText);
            // Only null hides the view; an empty string keeps it visible but blank.
            mAdditionalText.setVisibility(additionalText != null ? VISIBLE : GONE);
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The layer change applies to this view at once, while the button state and the note
        // update wait for mLoaded.
        if (enabled) {
            this.setLayerType(View.LAYER_TYPE_NONE, null);
        } else {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, grayscalePaint);
        }
        mLoaded.then(() -> {
            mActionButton.setEnabled(enabled);
            updateActionNoteTextInternal();
        });
    }
}
