/*
 * Shows the product info page for the Valentine's Day event box, using the generic event box texts
 * and bullets with Valentine's slideshow pictures and article id 7996. The forward action opens
 * the photo selection step for that article. At construction, the Valentine nutrition data is
 * rendered into a web view held by a dialog. A clickable label appended to the keypoints text
 * opens that dialog. Slideshow drawables are created once on first request and cached.
 */
package de.brilaro.applib.eventbox.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.DialogContent;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.ViewNewPIP;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.utils.UtilArticles;
import de.brilaro.cewe.applib.eventbox.R;

public class ViewEventBoxPIPValentine extends ViewNewPIP {

    /**
     * Null until getSlideshowPictures runs for the first time. Afterwards it holds the four cached
     * drawables.
     */
    private Drawable[] mSlideshowPictures;
    private boolean mPicturesInited = false;

    /**
     * The table view and the dialog that wraps it. The ClickableSpan's onClick relies on
     * mNutritionDialog having been set in init.
     */
    private ViewNutritionalInformation mNutritions;
    private DialogContent mNutritionDialog;

    public ViewEventBoxPIPValentine(Context context) {
        super(context);
        // The lambda is stored, not run. When the forward action fires, it creates the photo
        // selection state with a bundle built from getArticleId, which is 7996 here.
        super.setNextAction(() -> UIStates.setGoing(UIStates.UIDirection.Forward, UIController.getInstance(context), () ->
                        new UIS_EventBoxAssistPhotoselection(UIController.getInstance(getContext()),
                                UIS_EventBoxAssistPhotoselection.createBundle(getContext(),
                                        getArticleId()))));
        init();
    }

    @Override
    protected void init() {
        // Loading starts a background build of the table HTML. The view is handed to the dialog
        // builder right away and fills in later on the main thread.
        mNutritions = new ViewNutritionalInformation(getContext());
        mNutritions.load(new NutritionalDataValentine());
        // The ClickableSpan in the keypoints only receives taps when the text view uses
        // LinkMovementMethod.
        mTextKeypoints.setMovementMethod(LinkMovementMethod.getInstance());
        DialogBuilderContent builder = Dlg.buildContent(getContext());
        builder.setContent(mNutritions);
        mNutritionDialog = builder.create();
    }

    @Override
    protected CharSequence getNextButtonText() {
        // Uses getText so that styled spans in the call-to-action resource survive, while the
        // other texts are plain strings.
        return getContext().getText(R.string.pip_call_to_action_eventbox);
    }

    @Override
    protected CharSequence getNextButtonSubtext() {
        return getContext().getString(R.string.eventbox_pip_to_photoselection);
    }

    @Override
    protected CharSequence getHeadlineText() {
        return getContext().getResources().getString(R.string.pip_eventbox_title);
    }

    @Override
    protected CharSequence getSubtitleText() {
        return getContext().getString(R.string.pip_eventbox_size);
    }

    @Override
    protected CharSequence getInformationText() {
        // Generic event box description, not a Valentine-specific string.
        return getContext().getResources().getString(R.string.pip_eventbox_text);
    }

    @Override
    protected CharSequence getKeypointsText() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // All four bullets are the generic event box strings, joined by newlines with a bullet
        // sign prefix.
        sb.append("• ")
                .append(getContext().getString(R.string.pip_eventbox_bullet_01))
                .append("\n• ")
                .append(getContext().getString(R.string.pip_eventbox_bullet_02))
                .append("\n• ")
                .append(getContext().getString(R.string.pip_eventbox_bullet_03))
                .append("\n• ")
                .append(getContext().getString(R.string.pip_eventbox_bullet_04));

        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mNutritionDialog.show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Paints the link label in the href colour with an underline every time the span
                // is drawn.
                ds.setColor(getContext().getResources().getColor(R.color.href));
                ds.setUnderlineText(true);
            }
        };
        // Two newlines plus a space separate the bullets from the link. The space lies before pos
        // and is not clickable.
        sb.append("\n\n ");

        int pos = sb.length();
        sb.append(getContext().getString(R.string.pip_eventbox_nutritional_info));
        // Only the nutrition label is clickable. With EXCLUSIVE_EXCLUSIVE, text later inserted at
        // the span's edges does not join it.
        sb.setSpan(clickable, pos, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    @Override
    protected String getPriceText(Context context) {
        return UtilProductInfo
                .getPrice(getArticleId(), false, context, UtilArticles.getArticleProvider(context),
                        true);
    }

    @Override
    protected Drawable[] getSlideshowPictures() {
        // Lazy one-time load. After the flag is set, repeated calls return the cached array
        // without touching resources again.
        if (!mPicturesInited) {
            mSlideshowPictures = new Drawable[4];
            mSlideshowPictures[0] = getContext().getResources()
                    .getDrawable(R.drawable.prod_gifts_photobox_valentinesday_01);
            mSlideshowPictures[1] = getContext().getResources()
                    .getDrawable(R.drawable.prod_gifts_photobox_valentinesday_02);
            mSlideshowPictures[2] = getContext().getResources()
                    .getDrawable(R.drawable.prod_gifts_photobox_valentinesday_03);
            mSlideshowPictures[3] = getContext().getResources()
                    .getDrawable(R.drawable.prod_gifts_photobox_valentinesday_04);
            mPicturesInited = true;
        }
        return mSlideshowPictures;
    }

    /**
     * Drives both getPriceText and the bundle passed to the photo selection state.
     */
    @Override
    protected int getArticleId() {
        return 7996;
    }
}
