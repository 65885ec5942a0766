/*
 * Builds the start-screen action bar through factories that add either a centred logo or a title,
 * and optionally a shopping-cart icon on the right. The constructor only records the controller
 * and a height of 1.5 times the toolbar height. The add methods run after it and create the child
 * views. Tapping the cart shows a progress dialog that cannot be cancelled, while a background
 * task switches to the shopping-cart UI state. onLayout re-centres the logo against the
 * controller's width, not this view's bounds.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.utils.CustomTagHandler;
import de.brilaro.cewe.applib.core.utils.WDYHtml;

import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;

public class ViewActionbarStartScreen extends RelativeLayout {
    private ImageView mLogo;
    private ViewIconShoppingCart mRight;

    private int mActionBarHeight;
    private UIController mController;

    protected ViewActionbarStartScreen(UIController uiController) {
        super(uiController.getContext());
        mController = uiController;
        // This value is used only as the title's right padding. For example, a 56 px toolbar gives
        // 84 px.
        mActionBarHeight = (int) (uiController.getActionbarConfigurator().getToolbarHeight() * 1.5f);
    }

    protected void addTitle(String s) {
        TextView label = new TextView(getContext());
        label.setTextColor(getContext().getResources().getColor(de.brilaro.android.core.R.color.actionbar_text_color));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // The title is parsed as HTML with the custom tag handler, so markup in the string is
        // rendered, not shown as text.
        label.setText(WDYHtml.fromHtml(s, Html.FROM_HTML_MODE_COMPACT, null, new CustomTagHandler()));
        label.setPadding(0, 0, mActionBarHeight, 0);
        label.setGravity(Gravity.CENTER_VERTICAL);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(label, lp);
    }

    protected void addLogo() {
        mLogo = new AppCompatImageView(getContext());
        mLogo.setAdjustViewBounds(true);
        mLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(mLogo, lp);


        mLogo.setImageResource(R.drawable.start_logo_corporate_topbar);
    }

    protected void addCartIcon() {
        mRight = new ViewIconShoppingCart(getContext());
        CWMCart cart = mController.getCEWE().getModule(CWMCart.class);
        // The count is read once here. Nothing in this class updates it when the cart changes.
        mRight.setNumberOfItems(cart.getNrOfProjectsInCart());

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, UIProperties.dipToPix(44f));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(mRight, lp);

        // The state switch runs inside a background task with a progress dialog the user cannot
        // cancel, and returns an empty result when done.
        mRight.setOnClickListener(v -> Dlg.showTask(mController.getContext(), Optional.none(), ViewProgressTaskList.TaskType.NOT_CANCELABLE, Task.create(Exec.inBackground(), () -> {
            mController.switchToUIStateShoppingCart(UIStates.UIDirection.Forward);
            return Result.none();
        })).show());
    }

    /**
     * Does nothing on title-only bars, where no logo exists. It returns this so it can be chained
     * onto a factory result.
     */
    public ViewActionbarStartScreen addLogoPadding(int padding) {
        if (mLogo != null) {
            mLogo.setPadding(padding, padding, padding, padding);
        }
        return this;
    }

    public static ViewActionbarStartScreen createWithTitle(UIController uiController, boolean showCartIcon, String title) {
        ViewActionbarStartScreen ret = new ViewActionbarStartScreen(uiController);
        ret.addTitle(title);
        if (showCartIcon) {
            ret.addCartIcon();
        }
        return ret;
    }

    public static ViewActionbarStartScreen createWithLogo(UIController uiController, boolean showCartIcon) {
        ViewActionbarStartScreen ret = new ViewActionbarStartScreen(uiController);
        ret.addLogo();
        if (showCartIcon) {
            ret.addCartIcon();
        }
        return ret;
    }

    public static ViewActionbarStartScreen createMain(UIController uiController, boolean showCartIcon) {
        // A boolean resource decides between the logo and the app name as the title.
        if (uiController.getResources().getBoolean(R.bool.startscreen_show_logo_in_topbar)) {
            return createWithLogo(uiController, showCartIcon);
        } else {
            String title = uiController.getContext().getString(R.string.app_name);
            return createWithTitle(uiController, showCartIcon, title);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mLogo != null) {
            int width = UIController.getInstance(getContext()).getWidth();
            // The logo is centred on the controller's width, then this view's left offset is
            // subtracted to turn that into local coordinates. For example, width 1080, a 300 px
            // logo and l 0 give left 390. Top and bottom are taken from the arguments as given.
            int left = (width - mLogo.getMeasuredWidth()) / 2 - l;
            mLogo.layout(left, t, left + mLogo.getMeasuredWidth(), b);
        }
    }
}
