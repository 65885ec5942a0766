/*
 * Shows the product info page for the Easter event box. It gives the base page view its texts, its
 * price, a four-picture slideshow and article id 7997, and sets its forward action to open the
 * photo selection step. At construction, a web view with the Easter nutrition table is built and
 * wrapped in a dialog. The keypoints text ends in a clickable link, and tapping it shows that
 * dialog. The slideshow drawables load on the first request and are reused afterwards.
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

public class ViewEventBoxPIPEaster extends ViewNewPIP {

    /**
     * Filled lazily by getSlideshowPictures. It stays null until the first call, and
     * mPicturesInited guards against loading twice.
     */
    private Drawable[] mSlideshowPictures;
    private boolean mPicturesInited = false;

    /**
     * Nutrition table view that serves as the content of mNutritionDialog. Both are created in
     * init, before the keypoints link can be tapped.
     */
    private ViewNutritionalInformation mNutritions;
    private DialogContent mNutritionDialog;

    public ViewEventBoxPIPEaster(Context context) {
        super(context);
        // The forward action is deferred. The lambda only runs when the next action fires, and
        // then it builds the photo selection state with a bundle carrying this page's article id,
        // so that state receives 7997.
        super.setNextAction(() -> UIStates.setGoing(UIStates.UIDirection.Forward, UIController.getInstance(context), () ->
                        new UIS_EventBoxAssistPhotoselection(UIController.getInstance(getContext()),
                                UIS_EventBoxAssistPhotoselection.createBundle(getContext(),
                                        getArticleId()))));
        init();
    }

    @Override
    protected void init() {
        // The dialog is built once per view. load produces the table HTML asynchronously, so the
        // dialog exists before its content is filled.
        mNutritions = new ViewNutritionalInformation(getContext());
        mNutritions.load(new NutritionalDataEaster());
        // Without LinkMovementMethod the text view would not pass touches to the ClickableSpan
        // added in getKeypointsText, and the nutrition link would not react.
        mTextKeypoints.setMovementMethod(LinkMovementMethod.getInstance());
        DialogBuilderContent builder = Dlg.buildContent(getContext());
        builder.setContent(mNutritions);
        mNutritionDialog = builder.create();
    }

    @Override
    protected CharSequence getNextButtonText() {
        // getText keeps any styling stored in the resource, unlike the getString calls used for
        // the other texts.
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
        return getContext().getString(R.string.pip_eventbox_easter_text);
    }

    @Override
    protected CharSequence getKeypointsText() {
        // The first and fourth bullets are Easter-specific and the second and third are shared.
        // Each bullet sits on its own line behind a bullet sign.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("• ")
                .append(getContext().getString(R.string.pip_eventbox_easter_bullet_01))
                .append("\n• ")
                .append(getContext().getString(R.string.pip_eventbox_bullet_02))
                .append("\n• ")
                .append(getContext().getString(R.string.pip_eventbox_bullet_03))
                .append("\n• ")
                .append(getContext().getString(R.string.pip_eventbox_easter_bullet_04));

        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mNutritionDialog.show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Link colour and underline are applied each time the span is drawn, so the label
                // looks like a hyperlink.
                ds.setColor(getContext().getResources().getColor(R.color.href));
                ds.setUnderlineText(true);
            }
        };
        // Blank line before the link. The trailing space is appended before pos is taken, so it
        // stays outside the clickable range.
        sb.append("\n\n ");

        int pos = sb.length();
        sb.append(getContext().getString(R.string.pip_eventbox_nutritional_info));
        // The span covers only the appended nutrition label. EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge out of the span.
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
        // The first call creates the four drawables and sets the flag. Later calls return the same
        // array, so every caller shares one set of Drawable instances.
        if (!mPicturesInited) {
            mSlideshowPictures = new Drawable[4];
            mSlideshowPictures[0] = getContext().getResources()
                    .getDrawable(R.drawable.prod_gifts_photobox_easter_01);
            mSlideshowPictures[1] = getContext().getResources()
                    .getDrawable(R.drawable.prod_gifts_photobox_easter_02);
            mSlideshowPictures[2] = getContext().getResources()
                    .getDrawable(R.drawable.prod_gifts_photobox_easter_03);
            mSlideshowPictures[3] = getContext().getResources()
                    .getDrawable(R.drawable.prod_gifts_photobox_easter_04);
            mPicturesInited = true;
        }
        return mSlideshowPictures;
    }

    /**
     * The same id feeds the price lookup and the photo selection bundle.
     */
    @Override
    protected int getArticleId() {
        return 7997;
    }
}
