/*
 * Builds either a full-screen dialog with its own toolbar or, on tablets when full screen is not
 * forced, a regular dialog from the shared dialog builder, and wraps the result in a
 * FullscreenDialog. Callers pick one of the two factory methods, chain setters that only store
 * options in fields, then call create(), which chooses the path. In the full-screen path an
 * anonymous DialogContent builds its views and its platform dialog in its initializer. Its click,
 * back, measure and dismiss handlers read the builder's fields when they run, not copies taken at
 * creation.
 */
package de.brilaro.android.core.ui.dialogs.fullscreendialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import de.brilaro.android.core.R;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.UtilsView;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.DialogContent;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.layouts.LayoutLinear;
import de.brilaro.android.core.ui.lifecycle.UIToolBar;
import de.brilaro.core.lang.RefObject;

import java.util.concurrent.atomic.AtomicInteger;

/// Erzeugt einen Fullscreen-Dialog - auf Tablets wird stattdessen ein normaler Dialog erzeugt,
/// sofern nicht immer Fullscreen verlangt ist
public class FullscreenDialogBuilder
{
    private Context mContext;
    private String mTitle;
    private View mContentView;
    /**
     * Gravity for the content view; only the regular-dialog path in create() passes it on.
     */
    private int mGravity;
    /**
     * Size spec for the regular-dialog path; the full-screen path sizes itself from
     * mFullscreenIsWrapContent instead.
     */
    private DialogBuilderContent.SizeSpec mSizeSpecDlg;
    private boolean mAlwaysFullscreen;
    private de.brilaro.android.core.ui.dialogs.OnClickListener mNextButtonListener;
    private de.brilaro.android.core.ui.dialogs.OnClickListener mBackButtonListener;
    private Dialog.ListenerOnDismiss mListenerOnDismiss;
    private boolean mCancelButtonVisible = true;
    /**
     * Defaults to false, so back press, touch outside and the cancel button stay off until
     * setCancelable(true) is called.
     */
    private boolean mCancelable;
    /**
     * When true, the full-screen scroll view and content wrap their content and sit centered,
     * instead of filling the screen below the toolbar.
     */
    private boolean mFullscreenIsWrapContent = false;
    private boolean mAutoDismiss = true;
    private boolean mCenterTitle = false;
    private String mOkayText = null;
    private boolean mScrollable = true;
    private boolean mRespectToolbarInLayout = true;
    /**
     * Read on every measure pass of the full-screen scroll view; the top value is applied only in
     * landscape.
     */
    private Rect mPaddings;
    private View mCustomActionBarOkButton = null;

    private FullscreenDialogBuilder(Context ctx,
                                    String title,
                                    View contentView,
                                    int gravity,
                                    DialogBuilderContent.SizeSpec sizeSpecDlg,
                                    boolean alwaysFullscreen)
    {
        mContext = ctx;
        mTitle = title;
        mContentView = contentView;
        mGravity = gravity;
        mSizeSpecDlg = sizeSpecDlg;
        mAlwaysFullscreen = alwaysFullscreen;
        // The default insets are zero at the sides and three standard paddings at top and bottom,
        // so with a standard padding of 8 px the top and bottom are 24 px each.
        mPaddings = new Rect(0, 3 * UIProperties.GetPadding(), 0, 3 * UIProperties.GetPadding());
    }

    /**
     * Full screen only on non-tablet screens; on tablets create() takes the regular-dialog path.
     */
    public static FullscreenDialogBuilder buildOptionalFullscreenDialog(Context ctx,
                                                                        String title,
                                                                        View contentView,
                                                                        int gravity,
                                                                        DialogBuilderContent.SizeSpec sizeSpecDlg)
    {
        return new FullscreenDialogBuilder(ctx, title, contentView, gravity, sizeSpecDlg, false);
    }

    /**
     * Forces the full-screen path in create() regardless of screen class.
     */
    public static FullscreenDialogBuilder buildAlwaysFullscreenDialog(Context ctx,
                                                                      String title,
                                                                      View contentView,
                                                                      int gravity,
                                                                      DialogBuilderContent.SizeSpec sizeSpecDlg)
    {
        return new FullscreenDialogBuilder(ctx, title, contentView, gravity, sizeSpecDlg, true);
    }

    /**
     * Only the full-screen path reads this flag.
     */
    public FullscreenDialogBuilder setFullScreenModeToWrapContent(boolean value)
    {
        mFullscreenIsWrapContent = value;
        return this;
    }

    /**
     * Replaces the whole Rect; the new values take effect at the next measure of the full-screen
     * scroll view.
     */
    public FullscreenDialogBuilder setPaddings(int left, int top, int right, int bottom)
    {
        mPaddings = new Rect(left, top, right, bottom);
        return this;
    }

    public FullscreenDialogBuilder setNoPaddings()
    {
        setPaddings(0, 0, 0, 0);
        return this;
    }

    /**
     * In the full-screen path a non-null listener is what makes the toolbar keep its OK menu item;
     * a null listener clears the menu.
     */
    public FullscreenDialogBuilder setNextButtonListener(de.brilaro.android.core.ui.dialogs.OnClickListener listener)
    {
        mNextButtonListener = listener;
        return this;
    }

    /**
     * In the full-screen path this decides whether the navigation icon is clickable or replaced by
     * an empty drawable, and whether back press and cancel report to it.
     */
    public FullscreenDialogBuilder setBackButtonListener(de.brilaro.android.core.ui.dialogs.OnClickListener listener)
    {
        mBackButtonListener = listener;
        return this;
    }

    /**
     * Used only by the full-screen path, for the navigation click and for back press.
     */
    public FullscreenDialogBuilder setAutoDismiss(boolean autoDismiss)
    {
        mAutoDismiss = autoDismiss;
        return this;
    }

    public FullscreenDialogBuilder setOnDismissListener(Dialog.ListenerOnDismiss listenerOnDismiss)
    {
        mListenerOnDismiss = listenerOnDismiss;
        return this;
    }

    public FullscreenDialogBuilder setCancelable(boolean value)
    {
        mCancelable = value;
        return this;
    }

    public FullscreenDialogBuilder disableScrollview()
    {
        mScrollable = false;
        return this;
    }

    /**
     * Read only by the regular-dialog path, and only together with mCancelable.
     */
    public FullscreenDialogBuilder setCancelButtonVisible(boolean visible)
    {
        mCancelButtonVisible = visible;
        return this;
    }

    /**
     * Used only when a next listener is set, as the action view of the toolbar's OK item.
     */
    public FullscreenDialogBuilder setCustomActionBarOkButton(View view)
    {
        mCustomActionBarOkButton = view;
        return this;
    }

    public FullscreenDialogBuilder setTextOk(String okText)
    {
        mOkayText = okText;
        return this;
    }

    /**
     * Resolves the string once, at call time, through the builder's context resources.
     */
    public FullscreenDialogBuilder setTextOk(int resId)
    {
        return setTextOk(mContext.getResources().getString(resId));
    }

    public FullscreenDialog create()
    {
        // Phones always get the full-screen layout, as do tablets when the dialog was built with
        // buildAlwaysFullscreenDialog.
        if (!UIProperties.IsScreenTablet() || mAlwaysFullscreen)
        {
            final DialogContent content = createDlgWithAnchor();
            // The title is applied after construction because the anonymous content's initializer
            // builds the toolbar without it.
            content.setTitle(mTitle);
            return new FullscreenDialog(content);
        }
        else
        {
            DialogBuilderContent dlgContentEntity1 =
                    Dlg.buildContent(mContext).setTitle(mTitle).setContent(mContentView, mGravity).setSizeSpec(mSizeSpecDlg);

            RefObject<Button> okButton = new RefObject<>();
            RefObject<Button> cancelButton = new RefObject<>();

            // The cancel button exists only when the dialog is cancelable and the button was not
            // hidden; the OK button is always added, labelled with the custom text if set, else
            // the default string resource.
            if (mCancelable && mCancelButtonVisible)
                dlgContentEntity1.addButton(TextRes.from(R.string.cancel), mBackButtonListener, cancelButton);
            dlgContentEntity1.addButton(TextRes.from(mOkayText != null ? mOkayText : R.string.button_okay), mNextButtonListener, okButton);

            if (UIProperties.IsScreenSmarphone())
                dlgContentEntity1 = dlgContentEntity1.putTitleIntoScrollView().putButtonsIntoScrollView();

            dlgContentEntity1.setOnDismissListener(mListenerOnDismiss);

            if (!mScrollable)
                dlgContentEntity1.disableScrollView();

            // The cast relies on create() of the shared builder returning a DialogContent.
            return new FullscreenDialog((DialogContent) dlgContentEntity1.setCancelable(mCancelable).create());
        }
    }

    private DialogContent createDlgWithAnchor()
    {
        return new DialogContent()
        {
            private RelativeLayout mDialogLayout;
            private UIToolBar mToolbar;
            private android.app.Dialog mDlg;
            private ScrollView mDialogScrollView;
            private boolean mIsCanceled;
            private boolean mBackListenerCalled;
            private MenuItem mOkButton;

            {
                // Looks up an optional dialog theme in the current theme; a resource id of 0 means
                // none is set, and the plain context and a no-title-bar platform theme are used
                // instead.
                TypedArray ta = mContext.getTheme().obtainStyledAttributes(R.styleable.wdyThemeWithFullscreenDialogTheme);
                int dlgthemecontainer = ta.getResourceId(R.styleable.wdyThemeWithFullscreenDialogTheme_wdyFullscreenDialogTheme, 0);
                Context ctx = dlgthemecontainer == 0 ? mContext : new ContextThemeWrapper(mContext, dlgthemecontainer);


                // The styled attributes are recycled as soon as the id has been read, as
                // TypedArray requires.
                ta.recycle();

                mDialogLayout = new RelativeLayout(ctx);

                // The toolbar is inflated without attaching so it can be added explicitly as the
                // layout's first child.
                mToolbar = (UIToolBar) LayoutInflater.from(ctx).inflate(R.layout.alc_fullscreen_dialog_toolbar, mDialogLayout, false);
                mDialogLayout.addView(mToolbar);

                if (mNextButtonListener != null)
                {
                    mOkButton = mToolbar.getMenu().findItem(R.id.fullscreen_dialog_ok_button);
                    if (mOkayText != null)
                        mOkButton.setTitle(mOkayText);

                    // Returning true marks the click as handled; the OK item does not dismiss by
                    // itself, so the next listener must do so if wanted.
                    mOkButton.setOnMenuItemClickListener(item ->
                                                         {

                                                             mNextButtonListener.onClick(this);
                                                             return true;
                                                         });
                    if (mCustomActionBarOkButton != null)
                        mOkButton.setActionView(mCustomActionBarOkButton);
                }
                else
                {
                    mToolbar.getMenu().clear();
                    mOkButton = null;
                }

                if (mBackButtonListener != null)
                {

                    // A navigation click reports to the back listener but does not set
                    // mIsCanceled, so the dismiss listener later receives false and does not call
                    // the back listener a second time.
                    mToolbar.setNavigationOnClickListener(v ->
                                                          {
                                                              mBackButtonListener.onClick(this);

                                                              if (mAutoDismiss)
                                                                  dismiss();
                                                          });
                }
                else
                {
                    // Without a back listener the navigation icon is replaced by a drawable that
                    // draws nothing, so no back arrow is visible.
                    mToolbar.setNavigationIcon(new Drawable()
                    {

                        @Override
                        public void draw(@NonNull Canvas canvas)
                        {

                        }

                        @Override
                        public void setAlpha(int i)
                        {

                        }

                        @Override
                        public void setColorFilter(@Nullable ColorFilter colorFilter)
                        {

                        }

                        @Override
                        public int getOpacity()
                        {
                            return 0;
                        }
                    });
                }

                RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                                      ViewGroup.LayoutParams.MATCH_PARENT);

                // These title layout params are built but not passed to any view in the shown
                // code.
                titleLP.addRule(RelativeLayout.CENTER_VERTICAL);
                if (mBackButtonListener != null)
                {
                    if (!mCenterTitle)
                        titleLP.addRule(RelativeLayout.RIGHT_OF, 1234);
                    else
                        titleLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    titleLP.setMargins(UIProperties.GetMargin(), 0, 0, 0);
                }



                mDialogScrollView = new ScrollView(mContext)
                {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
                    {
                        // Portrait drops the top inset and landscape applies all four; any other
                        // orientation value keeps whatever padding was set before.
                        switch (getContext().getResources().getConfiguration().orientation)
                        {
                            case Configuration.ORIENTATION_PORTRAIT:
                                setPadding(mPaddings.left, 0, mPaddings.right, mPaddings.bottom);
                                break;
                            case Configuration.ORIENTATION_LANDSCAPE:
                                setPadding(mPaddings.left, mPaddings.top, mPaddings.right, mPaddings.bottom);
                                break;
                        }
                        // The height spec goes through the UtilsView helper before the normal
                        // ScrollView measurement.
                        super.onMeasure(widthMeasureSpec, UtilsView.getHeightMeasureSpecAboveKeyboard(this, heightMeasureSpec));
                    }
                };
                // fillViewport stretches the child to at least the scroll view's height, so short
                // content still fills the screen.
                if (!mFullscreenIsWrapContent)
                    mDialogScrollView.setFillViewport(true);


                RelativeLayout.LayoutParams scrollviewLP;
                if (!mFullscreenIsWrapContent)
                    scrollviewLP =
                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                else
                    scrollviewLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // RelativeLayout places the scroll view below the sibling whose id is
                // R.id.toolbar, which must match the id carried by the inflated toolbar.
                if (mRespectToolbarInLayout)
                    scrollviewLP.addRule(RelativeLayout.BELOW, R.id.toolbar);
                scrollviewLP.addRule(RelativeLayout.CENTER_IN_PARENT);

                // With scrolling disabled the content view itself takes the scroll view's slot and
                // layout params.
                mDialogLayout.addView(mScrollable ? mDialogScrollView : mContentView, scrollviewLP);

                mDialogLayout.setBackgroundColor(Color.WHITE);

                if (mScrollable)
                    if (!mFullscreenIsWrapContent)
                        mDialogScrollView.addView(mContentView, new LayoutLinear.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                              ViewGroup.LayoutParams.MATCH_PARENT));
                    else
                        mDialogScrollView.addView(mContentView, new LayoutLinear.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                                              ViewGroup.LayoutParams.WRAP_CONTENT));

                // Kept in a local because inside the Dialog subclass below, this would refer to
                // that Dialog.
                DialogContent dialogContent = this;
                mDlg = new android.app.Dialog(mContext, dlgthemecontainer == 0 ? android.R.style.Theme_NoTitleBar : dlgthemecontainer)
                {
                    @Override
                    public void onBackPressed()
                    {
                        // The back listener is used only when the dialog is cancelable; otherwise
                        // the platform handles back, which cancels only if the dialog is
                        // cancelable.
                        if (FullscreenDialogBuilder.this.mCancelable && mBackButtonListener != null)
                        {
                            mBackButtonListener.onClick(dialogContent);
                            // Setting mBackListenerCalled here stops the dismiss listener from
                            // calling the back listener again.
                            mBackListenerCalled = true;
                            mIsCanceled = true;
                            if (mAutoDismiss)
                                dialogContent.dismiss();
                        }
                        else
                            super.onBackPressed();
                    }
                };
                mDlg.getWindow();
                mDlg.setContentView(mDialogLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mDlg.setCancelable(mCancelable);
                mDlg.setCanceledOnTouchOutside(mCancelable);
                // The platform calls the cancel listener before dismissing, so for touch outside
                // or a default back press mIsCanceled is already true here and the back listener
                // is called exactly once.
                mDlg.setOnDismissListener(di ->
                                          {
                                              if (mIsCanceled && mBackButtonListener != null)
                                              {
                                                  if (!mBackListenerCalled)
                                                      mBackButtonListener.onClick(this);
                                                  mBackListenerCalled = true;
                                              }

                                              // Receives true after a cancel or handled back press
                                              // and false after a navigation click or a direct
                                              // dismiss.
                                              if (mListenerOnDismiss != null)
                                                  mListenerOnDismiss.onDismiss(this, mIsCanceled);
                                          });
                mDlg.setOnCancelListener(dialogInterface -> mIsCanceled = true);

                // The toolbar was added before the scroll view, so without this the centered
                // scroll view would be drawn over it.
                mToolbar.bringToFront();
            }

            public DialogContent show()
            {
                mDlg.show();
                return this;
            }

            public DialogContent dismiss()
            {
                // The cast requires mContext to be an Activity; when it is destroyed or finishing,
                // nothing is posted and the dialog stays as it is.
                if (!((Activity) mContext).isDestroyed() && !((Activity) mContext).isFinishing() && mDlg != null)
                {
                    // Dismiss erst nach mehreren Durchlaeufen der Main-Looper-Queue
                    Handler h = new Handler(Looper.getMainLooper());
                    // Each run decrements once and reposts itself, so the counter starting at 15
                    // reaches 0 on the 15th run, and the dismiss happens after 14 reposts through
                    // the main queue.
                    AtomicInteger cnt = new AtomicInteger(15);
                    h.post(new Runnable()
                    {
                        public void run()
                        {
                            if (cnt.decrementAndGet() <= 0)
                                mDlg.dismiss();
                            else
                                h.post(this);
                        }
                    });
                }
                return this;
            }

            public boolean isShowing()
            {
                // Delegates to the platform dialog built in the initializer.
                return mDlg.isShowing();
            }

            public void setOnDismissListener(Dialog.ListenerOnDismiss dismiss)
            {
                // Replaces the listener installed in the initializer, so the builder's dismiss
                // listener no longer runs; the cancel handling is kept and this one receives
                // whether the dialog was canceled.
                mDlg.setOnDismissListener(di ->
                                          {
                                              if (mIsCanceled && mBackButtonListener != null)
                                              {
                                                  if (!mBackListenerCalled)
                                                      mBackButtonListener.onClick(this);
                                                  mBackListenerCalled = true;
                                              }

                                              dismiss.onDismiss(this, mIsCanceled);
                                          });
            }

            public DialogContent setTitle(CharSequence cs)
            {
                // Only the toolbar shows the title; create() calls this right after construction.
                mToolbar.setTitle(cs);
                return this;
            }
        };
    }

}
