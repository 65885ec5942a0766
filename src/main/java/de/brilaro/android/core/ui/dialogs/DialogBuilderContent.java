package de.brilaro.android.core.ui.dialogs;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import de.brilaro.android.core.api.API;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.core.lang.RefObject;
import de.brilaro.core.math.Vec2i;

/**
 * The content builder is intended to be able to set own dialog content without needing to create an dialog manually. This additional functions
 * (e.g. buttons etc.) let's the developer embed those in title for a look feeling.
 */
public interface DialogBuilderContent extends DialogBuilder
{
    /**
     * Defines the layout size of a dialog in any kind of unit. The dialog can be scrollable in dependency of the given {@link View#setMinimumHeight(int)}
     * and {@link View#setMinimumWidth(int)} view parameter. These can be given by {@link DialogBuilderContent#setContent(View)} method. If the dialog
     * content's minimum values are larger then 90% display safe, the passed {@link de.brilaro.android.core.ui.dialogs.DialogBuilderContent.SizeSpec}
     * is obsolete.
     *
     * @param f_sizeSpec Definition of the dialog size.
     */
    public DialogBuilderContent setSizeSpec(final SizeSpec f_sizeSpec);

    /**
     * Defines the dialog title.
     *
     * @param f_titleResId
     */
    public DialogBuilderContent setTitle(final int f_titleResId);

    /**
     * Defines the dialog title.
     *
     * @param f_titleText
     */
    public DialogBuilderContent setTitle(final CharSequence f_titleText);

    /**
     * Defines the dialog title.
     *
     * @param f_titleText
     */
    public DialogBuilderContent setTitle(final TextRes f_titleText);

    /**
     * Adds a button with the given text and listener. Buttons are only displayed by resize demand, so cancel and ok are only showed in portrait mode by default
     * (new look).
     *
     *
     * @param f_text     Text for the button.
     * @param f_listener Button click listener.
     */
    public DialogBuilderContent addButton(final TextRes f_text, final OnClickListener f_listener);

    /**
     * Adds a button with the given text and listener. Buttons are only displayed by resize demand, so cancel and ok are only showed in portrait mode by default
     * (new look).
     *
     *
     * @param f_text          Text for the button.
     * @param f_listener      Button click listener.
     * @param buttonRefObject Gives the button entity back.
     */
    public DialogBuilderContent addButton(final TextRes f_text, final OnClickListener f_listener, RefObject<Button> buttonRefObject);

    /**
     * Adds a 'ok' button with given listener. Buttons are only displayed by resize demand, so cancel and ok are only showed in portrait mode by
     * default (new look).
     *
     * @param f_listener Button click listener.
     */
    public DialogBuilderContent addButtonOk(final OnClickListener f_listener);

    /**
     * Adds a 'ok' button with given listener. Buttons are only displayed by resize demand, so cancel and ok are only showed in portrait mode by
     * default (new look).
     *
     * @param f_listener        Button click listener.
     * @param f_buttonRefObject Gives the button entity back.
     */
    public DialogBuilderContent addButtonOk(final OnClickListener f_listener, RefObject<Button> f_buttonRefObject);

    /**
     * Adds a 'cancel' button with given listener. Buttons are only displayed by resize demand, so cancel and ok are only showed in portrait mode by
     * default (new look).
     *
     * @param f_listener
     */
    public DialogBuilderContent addButtonCancel(final OnClickListener f_listener);

    /**
     * Defines the dialog main content.
     *
     * @param f_contentview The view to become definition.
     */
    public DialogBuilderContent setContent(final View f_contentview, final int f_indexGravity);

    /**
     * Defines the dialog main content.
     *
     * @param f_contentview
     */
    public DialogBuilderContent setContent(final View f_contentview);

    /**
     * Defines the anchor view of the dialog.
     *
     * @param f_v
     */
    public DialogBuilderContent setAnchor(View f_v);

    /**
     * Defines button behaviour to be set directly in title area or in separated scroll view. Activates or deactivates the button content to be
     * filled into the {@link android.widget.ScrollView} of the content-area. For that, the content view, corresponding to the policy of {@link SizeSpec} (and it's
     * implementation) must allow this or must be able to scroll.
     *
     * @see DialogBuilderContent#disableScrollView()
     */
    public DialogBuilderContent putButtonsIntoScrollView();

    /**
     * <p>
     * Defines title behaviour to be set directly in title area or in separated scroll view. Activates or deactivates the title content to be filled
     * into the {@link android.widget.ScrollView} of the content-area. For that, the content view, corresponding on the policy of {@link SizeSpec}
     * (and it's implementation) must allow this or must be able to scroll.
     * </p>
     * <p>
     * If this flag is active and {@link DialogBuilderContent#putButtonsIntoScrollView() put buttons into scroll view} as well, the title and the
     * buttons will be placed into one and the same scroll view.
     * </p>
     *
     * @see DialogBuilderContent#disableScrollView()
     */
    public DialogBuilderContent putTitleIntoScrollView();

    /**
     * Sets all the helpful state flags from {@link DialogBuilderContent#putButtonsIntoScrollView()} and {@link DialogBuilderContent#putTitleIntoScrollView()}
     * to false. These are for optimization and align ment the title and buttons.
     *
     * @see DialogBuilderContent#putButtonsIntoScrollView()
     * @see DialogBuilderContent#putTitleIntoScrollView()
     */
    public DialogBuilderContent disableScrollView();

    /**
     * Disables the orientation change while the dialog is shown.
     *
     * @param f_strategy FreezeOrientationStrategy strategy
     */
    public DialogBuilderContent freezeOrientation(final DialogBuilder.FreezeOrientationStrategy f_strategy);

    /**
     * Returns the content dialog after builder setup are been configured.
     *
     * @return Content dialog
     */
    public DialogContent create();

    // Interface ////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Spec definition for dialog width and height
     */
    public static interface SizeSpec
    {
        /**
         * @param f_context               Context of the dialog builder.
         * @param f_parentWidthMeasureSpec  Parent container width measure spec.
         * @param f_parentHeightMeasureSpec Parent container height measure spec.
         *
         * @return <code>Vec2i</code> definition of the width and height measure specs.
         */
        public Vec2i getSpec(final Context f_context, final int f_parentWidthMeasureSpec, final int f_parentHeightMeasureSpec);

        /**
         * This value overrides content minimum height view value in {@link View#setMeasuredDimension(int, int)} in
         * {@link View#onMeasure(int, int)}
         *
         * @return Definition of minimum height in absolute pixels.
         */
        public Integer getContentMinHeight();

        /**
         * This value overrides content minimum width view value in {@link View#setMeasuredDimension(int, int)} in
         * {@link View#onMeasure(int, int)}
         *
         * @return Definition of minimum width in absolute pixels.
         */
        public Integer getContentMinWidth();
    }

    /**
     * Spec definition for dialog's width and height.
     */
    public static class SizeSpecDlg implements SizeSpec
    {
        /**
         * A null field means "not set". Each factory sets only its own fields, so specs cannot be
         * combined by chaining.
         */
        private Integer mContentWidthMin  = null;
        private Integer mContentWidthMax  = null;
        private Integer mContentHeightMin = null;
        private Integer mContentHeightMax = null;
        private Float   mWeightWidth      = null;

        /**
         * Private so that instances come only from the static factories below.
         */
        private SizeSpecDlg()
        {
        }

        /**
         * Defines the dialog's width in dependence of the device's width. This proportion define only the width, the height equals to the height of the
         * content view's measureHeightSpec value (see {@link SizeSpec#getSpec(android.content.Context, int, int)}).
         *
         * @param f_proportionWidth Width proportion in range of total width proportion.
         *
         * @return New dialog definition of the width in dependence of the screen/view width in px.
         */
        public static SizeSpecDlg weightWidth(float f_proportionWidth)
        {
            // The proportion is not capped. 0.5 on a 1080 px display gives an exact 540 px, while
            // 1.2 would exceed the display width.
            final SizeSpecDlg ret = new SizeSpecDlg();
            ret.mWeightWidth = f_proportionWidth;
            return ret;
        }

        /**
         * @param f_contentMinWidth Content minimum width. This overrides all default width (parents measureSpec values) values in dependence to the
         *                          content (0 instead of 90% for landscape position).
         *
         * @return New dialog definition of the minimum width in px.
         */
        public static SizeSpecDlg contentMinWidth(int f_contentMinWidth)
        {
            // Only stored and returned by getContentMinWidth; getSpec ignores it.
            SizeSpecDlg ret = new SizeSpecDlg();
            ret.mContentWidthMin = f_contentMinWidth;
            return ret;
        }

        /**
         * @param f_contentMinHeight Content minimum height. This overrides all default height (90% device display height) values in dependence to the
         *                           content (0 instead of 90% for landscape position).
         *
         * @return New dialog definition of the minimum height in px.
         */
        public static SizeSpecDlg contentMinHeight(int f_contentMinHeight)
        {
            // Only stored and returned by getContentMinHeight; getSpec ignores it.
            SizeSpecDlg ret = new SizeSpecDlg();
            ret.mContentHeightMin = f_contentMinHeight;
            return ret;
        }

        /**
         * @param f_contentMaxWidth Content maximum width. This overrides all default width (parents measureSpec values) values in dependence to the
         *                          content.
         *
         * @return New dialog definition of the maximum width in px.
         */
        public static SizeSpecDlg contentMaxWidth(int f_contentMaxWidth)
        {
            SizeSpecDlg ret = new SizeSpecDlg();
            ret.mContentWidthMax = f_contentMaxWidth;
            return ret;
        }

        /**
         * Be careful that! To have this content maximum height spec working, you must avoid the defined 'minimum height' the
         * {@link View#setMeasuredDimension(int, int)} call based on
         * {@link View#setMinimumHeight(int)}, {@link View#setMinimumWidth(int)}, {@link View#setMinimumHeight(int)}. That means, the
         * {@link android.widget.ScrollView}, that has to be set to the dialog content must implement own onMeasure method to determine the content height to a
         * reasonable value that the view's layout parent keep in mind.
         *
         * @param f_contentMaxHeight Content maximum height. This overrides all default height (90% device display height) values in dependence to the
         *                           content.
         *
         * @return New dialog definition of the maximum height in px.
         */
        public static SizeSpecDlg contentMaxHeight(int f_contentMaxHeight)
        {
            // The cap is combined with the parent's height in getSpec; it does not replace it.
            SizeSpecDlg ret = new SizeSpecDlg();
            ret.mContentHeightMax = f_contentMaxHeight;
            return ret;
        }

        /**
         * Be careful that! To have this content maximum height spec working, you must avoid the defined 'minimum height' the
         * {@link View#setMeasuredDimension(int, int)} call based on
         * {@link View#setMinimumHeight(int)}, {@link View#setMinimumWidth(int)}, {@link View#setMinimumHeight(int)}. That means, the
         * {@link android.widget.ScrollView}, that has to be set to the dialog content must implement own onMeasure method to determine the content height to a
         * reasonable value that the view's layout parent keep in mind.
         *
         * @param f_contentMaxWidth  Content maximum width. This overrides all default width (parents measureSpec values) values in dependence to the
         *                           content.
         * @param f_contentMaxHeight Content maximum height. This overrides all default height (90% device display height) values in dependence to the
         *                           content.
         *
         * @return New dialog definition of the maximum width and height in px.
         */
        public static SizeSpecDlg contentMaxWidthHeight(int f_contentMaxWidth, int f_contentMaxHeight)
        {
            SizeSpecDlg ret = new SizeSpecDlg();
            ret.mContentWidthMax = f_contentMaxWidth;
            ret.mContentHeightMax = f_contentMaxHeight;
            return ret;
        }

        /**
         * Returns measure specs, not pixels: x is the width spec and y is the height spec.
         */
        @Override
        public Vec2i getSpec(final Context f_context, final int f_parentWidthMeasureSpec, final int f_parentHeightMeasureSpec)
        {
            int widthMeasureSpec;
            int heightMeasureSpec;

            // Width precedence: weight first, then maximum width, then the 90% default.
            if (mWeightWidth != null)
            {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (getDisplayWidth(f_context) * mWeightWidth), View.MeasureSpec.EXACTLY);
            }
            else if (mContentWidthMax != null)
            {
                // On a 1080 px display s is 972, so a maximum of 1200 becomes AT_MOST 972 and a
                // maximum of 600 stays AT_MOST 600.
                int s = (int) (getDisplayWidth(f_context) * 0.9f);    // never be wider than 90% display-width
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.min(mContentWidthMax, s), View.MeasureSpec.AT_MOST);
            }
            else
            {
                // Default is at most 90% of the display, for example 972 px on a 1080 px display.
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (getDisplayWidth(f_context) * 0.9f), View.MeasureSpec.AT_MOST);
            }

            // Height ignores the display and uses the parent's size. The parent's mode is replaced
            // by AT_MOST in both branches.
            if (mContentHeightMax != null)
            {
                int s = View.MeasureSpec.getSize(f_parentHeightMeasureSpec);
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.min(mContentHeightMax, s), View.MeasureSpec.AT_MOST);
            }
            else
            {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(f_parentHeightMeasureSpec), View.MeasureSpec.AT_MOST);
            }

            return new Vec2i(widthMeasureSpec, heightMeasureSpec);
        }

        /**
         * Null when the spec was not built with contentMinHeight.
         */
        @Override
        public Integer getContentMinHeight()
        {
            return mContentHeightMin;
        }

        /**
         * Null when the spec was not built with contentMinWidth.
         */
        @Override
        public Integer getContentMinWidth()
        {
            return mContentWidthMin;
        }

        /**
         * Width in pixels of the default display, read on every getSpec call so it follows
         * rotation.
         */
        private static int getDisplayWidth(Context f_context)
        {
            WindowManager windowManager = (WindowManager) f_context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            // Display.getSize is available from SDK 13 on
            if (API.getSdkVersion() >= 13)
            {
                Point size = new Point();
                display.getSize(size);
                return size.x;
            }
            else
            {
                // Older path for SDK levels below 13.
                return display.getWidth();
            }
        }
    }
}
