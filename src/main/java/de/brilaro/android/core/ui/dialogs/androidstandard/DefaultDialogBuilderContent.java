/*
 * Builds a dialog from a content view, an optional title and optional buttons, and shows it either
 * as a popup attached to an anchor view or as a platform dialog. Setters only record configuration
 * in fields; create() may run once, and it takes the popup path when an anchor is set and the
 * dialog path otherwise. Both paths wrap the content in the inner ViewGroupButtons, which
 * assembles the title, separator lines, the content (optionally inside scroll views) and the
 * button bar when it is constructed. It then measures everything to fit within 90% of the display
 * and stacks it top to bottom. onCreate must run before create because it supplies the context,
 * and the content view and buttons must be in place before create because the view group reads
 * them only once.
 */
package de.brilaro.android.core.ui.dialogs.androidstandard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import de.brilaro.android.core.R;
import de.brilaro.android.core.api.API;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.ContextContainer;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilder;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.DialogContent;
import de.brilaro.android.core.ui.dialogs.LocToAnchor;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.core.utils.UtilOrientation;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.lang.RefObject;
import de.brilaro.core.math.Vec2i;

import java.util.Objects;

/**
 * Default {@link DialogBuilderContent}: shows the content in a popup window when an anchor is set, otherwise in a
 * dialog with an optional title, a scrollable content area and an optional button bar.
 */
public class DefaultDialogBuilderContent extends AbsDefaultBuilder implements DialogBuilderContent, ContextContainer
{
    /**
     * Title text. A null title, or one that is blank after trimming, produces no title row.
     */
    private TextRes mTitle;

    /**
     * Stays false until onCreate sets it to true. It decides whether back presses and outside
     * touches cancel the dialog, and whether popup touches outside the content are swallowed.
     */
    private boolean mCancelable;

    /**
     * Set to true by the cancel listeners of the dialog path. It is never reset, and it is passed
     * to every dismiss listener so that a cancel can be told apart from a plain dismiss.
     */
    private boolean mIsCanceled;

    /**
     * Holds the main content view.
     */
    private View mContentView;

    /**
     * Holds the buttons.
     */
    private LinearLayout mButtonBar;

    /**
     * Supplied by onCreate. Every view, the popup and the dialog are created with it, so it must
     * be set before create() is called.
     */
    private Context mContext;

    /**
     * Nothing in this class reassigns it, so anchored popups open below the anchor unless a
     * subclass changes it.
     */
    private LocToAnchor mLocToAnchor = LocToAnchor.BELOW_ANCHOR;

    /**
     * When non-null, create() builds a PopupWindow positioned relative to this view instead of a
     * dialog.
     */
    private View mAnchor;

    /**
     * Optional. In onMeasure it may replace both incoming measure specs and enforce minimum
     * content sizes.
     */
    private SizeSpec mSizeSpec;

    /**
     * Stays null unless setContent(view, gravity) is used. Only FILL and FILL_HORIZONTAL change
     * how the content width is measured.
     */
    private Integer mGravity;

    /**
     * Non-null once create() has run, and create() refuses to run a second time. Button click and
     * dismiss callbacks read this field at event time, so they receive the finished dialog.
     */
    private DialogContent mCreatedDialog;

    /**
     * Applied to all four sides of the content view and of the title view.
     */
    private int mContentPadding = UIProperties.GetPadding();

    /**
     * Defaults to true. disableScrollView turns it off, which places the content directly into
     * ViewGroupButtons.
     */
    private boolean mScrollVerEnabled = true;

    /**
     * When true, the content is additionally wrapped in a HorizontalScrollView, which only takes
     * effect while vertical scrolling is enabled.
     */
    private boolean mScrollHorEnabled = false;

    /**
     * When true, the title and header line scroll along with the content inside the shared
     * container, instead of staying pinned above it.
     */
    private boolean mTitleInScrollView = false;

    /**
     * When true, the button bar scrolls with the content inside the shared container, instead of
     * staying pinned below it.
     */
    private boolean mButtonsInScrollView = false;


    /**
     * Lifecycle entry point that must precede create(). Besides storing the context, it makes the
     * dialog cancelable by default.
     */
    @Override
    public void onCreate(final Context context)
    {
        mContext = context;

        mCancelable = true;
    }


    /**
     * Exposes the context from onCreate. The inner views and TextRes lookups use this getter.
     */
    public Context getContext()
    {
        return mContext;
    }


    /**
     * All title overloads end here. The text is resolved only when ViewGroupButtons is
     * constructed, so the title must be set before create().
     */
    @Override
    public DefaultDialogBuilderContent setTitle(final TextRes title)
    {
        mTitle = title;

        return this;
    }


    @Override
    public DefaultDialogBuilderContent setTitle(final CharSequence title)
    {
        return setTitle(TextRes.from(title));
    }


    @Override
    public DefaultDialogBuilderContent setTitle(final int resourceId)
    {
        return setTitle(TextRes.from(resourceId));
    }


    /**
     * Replaces the content view but leaves any gravity set earlier unchanged. ViewGroupButtons
     * pads this view, so it must be set before create().
     */
    @Override
    public DialogBuilderContent setContent(final View view)
    {
        mContentView = view;

        return this;
    }


    /**
     * The gravity applies only to width measurement in onMeasure. For example, Gravity.FILL with
     * title or buttons outside the scroll area widens the content to the widest of those rows.
     */
    @Override
    public DialogBuilderContent setContent(final View view, final int gravity)
    {
        mContentView = view;
        mGravity = gravity;

        return this;
    }


    @Override
    public DialogBuilderContent setAnchor(final View anchor)
    {
        mAnchor = anchor;

        return this;
    }


    @Override
    public DialogBuilderContent setSizeSpec(final SizeSpec specs)
    {
        mSizeSpec = specs;

        return this;
    }


    /**
     * Only stores the strategy. The dialog path checks whether it is non-null before locking the
     * orientation, and does not otherwise look at its value.
     */
    @Override
    public DialogBuilderContent freezeOrientation(final DialogBuilder.FreezeOrientationStrategy freezeStrategy)
    {
        mFreezeOrientationStrategy = freezeStrategy;

        return this;
    }


    /**
     * Chooses the display form by anchor: with an anchor a PopupWindow is built, otherwise an
     * android.app.Dialog. Both helpers also assign mCreatedDialog themselves, so the field is
     * already set by the time this method stores it again.
     */
    @Override
    public DialogContent create()
    {
        if(mCreatedDialog != null)
        {
            throw new IllegalStateException("this dialog can be created only once");
        }
        else
        {
            if(mAnchor != null)
            {
                mCreatedDialog = createDlgWithAnchor();
            }
            else
            {
                mCreatedDialog = createDlgScrollable();
            }
        }

        return mCreatedDialog;
    }

    /**
     * Builds a PopupWindow around a ViewGroupButtons. Inside the anonymous initializer
     * mCreatedDialog is still unassigned, and listeners read it later, once this method has stored
     * the object.
     */
    private DialogContent createDlgWithAnchor()
    {
        mCreatedDialog = new DialogContent()
        {
            private PopupWindow mDlg;


            {
                // Fails fast when onCreate has not supplied a context.
                Objects.requireNonNull(mContext);

                mDlg = new PopupWindow(mContext);
                mDlg.setContentView(new ViewGroupButtons(mContext));

                // A non-cancelable popup ignores touches outside its content, while its own
                // buttons and content still receive touches.
                mDlg.setTouchable(true);
                // Sizes the popup to its content in both directions, so ViewGroupButtons.onMeasure
                // decides the final size.
                mDlg.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                mDlg.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                mDlg.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                // With outside touches enabled, a cancelable popup closes when the user taps
                // outside it.
                mDlg.setOutsideTouchable(mCancelable);
                if(!mCancelable)
                {
                    mDlg.setTouchInterceptor(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            // Returning true consumes the event, so outside taps and touches
                            // beyond the view's bounds never dismiss the popup. Touches inside the
                            // bounds return false and reach the content normally.
                            return event.getAction() == MotionEvent.ACTION_OUTSIDE
                                    || event.getX() < 0 || event.getY() < 0
                                    || event.getX() >= v.getWidth() || event.getY() >= v.getHeight();
                        }
                    });
                }
                mDlg.setBackgroundDrawable(mContext.getResources().getDrawable(android.R.drawable.dialog_holo_light_frame));
                // Focus is needed so that the content view receives key events, including the back
                // key handled below, and can take text input.
                mDlg.setFocusable(true);
                // Lets the soft keyboard appear when a field in the popup needs it.
                mDlg.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                mDlg.getContentView().setOnKeyListener(new View.OnKeyListener()
                {
                    /**
                     * Called when a hardware key is dispatched to a view. This allows listeners to
                     * get a chance to respond before the target view.
                     * <p>Key presses in software keyboards will generally NOT trigger this method,
                     * although some may elect to do so in some situations. Do not assume a
                     * software input method has to be key-based; even if it is, it may use key presses
                     * in a different way than you expect, so there is no way to reliably catch soft
                     * input key presses.
                     *
                     * @param v       The view the key has been dispatched to.
                     * @param keyCode The code for the physical key that was pressed
                     * @param event   The KeyEvent object containing full information about
                     *                the event.
                     * @return True if the listener has consumed the event, false otherwise.
                     */
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event)
                    {
                        // The back key always dismisses the popup, even when mCancelable is false.
                        // mIsCanceled is left unchanged, so the dismiss listener reports whatever
                        // value it already held.
                        if(keyCode == KeyEvent.KEYCODE_BACK)
                        {
                            mDlg.dismiss();

                            return true;
                        }

                        return false;
                    }
                });

                // The builder's dismiss listener is installed only when one was set before
                // create(). Calling setOnDismissListener later replaces it.
                if(mListenerOnDismiss != null)
                {
                    mDlg.setOnDismissListener(new PopupWindow.OnDismissListener()
                    {
                        @Override
                        public void onDismiss()
                        {
                            mListenerOnDismiss.onDismiss(mCreatedDialog, mIsCanceled);
                        }
                    });
                }
            }


            @Override
            public boolean isShowing()
            {
                return mDlg.isShowing();
            }


            @Override
            public DialogContent show()
            {
                // Picks the position mode for the popup. LEFT_OF_ANCHOR and RIGHT_OF_ANCHOR raise
                // an exception, and any other value shows nothing.
                switch(mLocToAnchor)
                {
                    case BELOW_ANCHOR:
                        // From Marshmallow on, overlap mode places the popup's top edge on the
                        // anchor's top edge.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            mDlg.setOverlapAnchor(true);
                            mDlg.showAsDropDown(mAnchor);
                        }
                        else
                        {
                            // Older versions get the same placement through a vertical offset. For
                            // example, with a 48 px anchor, an offset of -48 lifts the popup from
                            // the anchor's bottom edge up to its top edge.
                            mDlg.showAsDropDown(mAnchor, 0, -mAnchor.getHeight());
                        }
                        break;
                    case ABOVE_ANCHOR:
                        int[] dimens = new int[2];
                        mAnchor.getLocationOnScreen(dimens);

                        View rootView = mAnchor.getRootView();
                        // Converts the anchor's screen position into offsets from the right and
                        // bottom edges of the root view, as Gravity.BOTTOM|RIGHT expects. For
                        // example, root 1080x1920 with the anchor at x 800, y 1500 and 200 wide
                        // gives xEnd 80 and yEnd 420. The popup's right edge then lines up with
                        // the anchor's right edge, and its bottom edge sits on the anchor's top
                        // edge.
                        int xEnd = rootView.getWidth() - dimens[0] - mAnchor.getWidth();
                        int yEnd = rootView.getHeight() - dimens[1];
                        mDlg.showAtLocation(mAnchor, Gravity.BOTTOM | Gravity.RIGHT, xEnd, yEnd);
                        break;
                    case LEFT_OF_ANCHOR:
                    case RIGHT_OF_ANCHOR:
                        throw new NotYetImplementedException();
                    default:
                        break;
                }

                return this;
            }


            @Override
            public DialogContent dismiss()
            {
                mDlg.dismiss();
                return this;
            }


            // Replaces any dismiss listener set during construction, so only the listener given
            // here is called afterwards. It receives the created dialog and the current
            // mIsCanceled.
            @Override
            public void setOnDismissListener(final Dialog.ListenerOnDismiss dismiss)
            {
                mDlg.setOnDismissListener(new PopupWindow.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {
                        dismiss.onDismiss(mCreatedDialog, mIsCanceled);
                    }
                });
            }


            // Updates only an existing title row, because ViewGroupButtons creates that row only
            // for a non-blank initial title.
            @Override
            public DialogContent setTitle(final CharSequence title)
            {
                ((ViewGroupButtons) mDlg.getContentView()).setTitle(title);
                return this;
            }
        };

        return mCreatedDialog;
    }

    /**
     * Builds an android.app.Dialog around a ViewGroupButtons. The dialog can lock the screen
     * orientation while it is shown and restore it when it is cancelled or dismissed.
     */
    private DialogContent createDlgScrollable()
    {
        mCreatedDialog = new DialogContent()
        {
            private android.app.Dialog mDlg;
            // Orientation recorded when show() locks it, and passed back to
            // checkAndResetOrientation on cancel and on dismiss. It keeps its default until that
            // lock happens.
            private int mStartOrientation;
            private ViewGroupButtons mAssembledContentView;


            {
                mDlg = new android.app.Dialog(mContext);
                // The platform title bar is suppressed because ViewGroupButtons draws its own
                // title. Android requires this request to come before setContentView.
                mDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

                mAssembledContentView = new ViewGroupButtons(mContext);
                mDlg.setContentView(mAssembledContentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // Both flags follow mCancelable, so a non-cancelable dialog ignores the back key
                // and outside touches alike.
                mDlg.setCancelable(mCancelable);
                mDlg.setCanceledOnTouchOutside(mCancelable);
                // This listener is replaced by the second setOnCancelListener call further down,
                // which also sets mIsCanceled and additionally resets the orientation.
                mDlg.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(final DialogInterface dialog)
                    {
                        mIsCanceled = true;
                    }
                });

                // The dialog window goes fullscreen whenever UtilOrientation reports that the
                // current orientation does not fit the status bar.
                if(UtilOrientation.isOrientationFittingForStatusBar(getContext()) == false)
                {
                    mDlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                // From Lollipop on, the dialog window draws the status bar background itself,
                // using the theme's dark primary color.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                {
                    mDlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    mDlg.getWindow().setStatusBarColor(fetchStatusbarColor());
                }

                // Default dismiss handling: it restores the orientation and then notifies the
                // builder's listener with the cancel flag, if a listener was set before create().
                mDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(final DialogInterface dialog)
                    {
                        checkAndResetOrientation(mContext,
                                mStartOrientation);

                        if(mListenerOnDismiss != null)
                        {
                            mListenerOnDismiss.onDismiss(mCreatedDialog, mIsCanceled);
                        }
                    }
                });

                mDlg.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(final DialogInterface dialog)
                    {
                        checkAndResetOrientation(mContext,
                                mStartOrientation);
                        mIsCanceled = true;
                    }
                });

                // Keeps the soft keyboard hidden when the dialog opens. When the keyboard does
                // appear, the window pans instead of resizing.
                mDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }


            @Override
            public boolean isShowing()
            {
                return mDlg.isShowing();
            }


            // Reads R.attr.colorPrimaryDark through the context's styled attributes. It falls back
            // to 0 when the attribute is not set, and recycles the TypedArray before returning.
            private int fetchStatusbarColor()
            {
                TypedValue val = new TypedValue();
                TypedArray arr = getContext().obtainStyledAttributes(val.data, new int[] {R.attr.colorPrimaryDark});
                int color = arr.getColor(0, 0);
                arr.recycle();

                return color;
            }


            @Override
            public DialogContent show()
            {
                // The orientation is locked before the dialog appears, so no rotation can recreate
                // the activity while it is visible.
                checkAndFreezeOrientation();
                mDlg.show();

                return this;
            }


            // Acts only when a freeze strategy was set and the context is an Activity, because
            // only an Activity can request an orientation. It stores the current orientation and
            // then requests that same orientation, which locks it.
            private void checkAndFreezeOrientation()
            {
                if(mFreezeOrientationStrategy != null)
                {
                    if(mContext instanceof Activity)
                    {
                        mStartOrientation = UtilOrientation.getCurrentOrientation(mContext);
                        ((Activity) mContext).setRequestedOrientation(UtilOrientation.getCurrentOrientation(mContext));
                    }
                }
            }


            @Override
            public DialogContent dismiss()
            {
                mDlg.dismiss();

                return this;
            }


            @Override
            public void setOnDismissListener(final Dialog.ListenerOnDismiss<DialogContent> dismiss)
            {
                // This replaces the listener installed in the initializer, so the builder's
                // listener no longer fires on dismiss; orientation is still restored.
                mDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(final DialogInterface dialog)
                    {
                        checkAndResetOrientation(mContext,
                                mStartOrientation);

                        if(dismiss != null)
                            dismiss.onDismiss(mCreatedDialog, mIsCanceled);
                    }
                });
            }


            @Override
            public DialogContent setTitle(final CharSequence title)
            {
                mAssembledContentView.setTitle(title);
                return this;
            }
        };

        return mCreatedDialog;
    }

    /**
     * Must be called before create(), because both display paths read mCancelable only while they
     * are being built.
     */
    @Override
    public DialogBuilder setCancelable(boolean cancelable)
    {
        mCancelable = cancelable;

        return this;
    }


    /**
     * Adds a button without handing the created Button back to the caller.
     */
    @Override
    public DialogBuilderContent addButton(final TextRes text, final OnClickListener onClickListener)
    {
        return addButton(text, onClickListener, null);
    }


    /**
     * The button bar is created lazily on the first button, so it always holds at least one
     * button. Clicks pass mCreatedDialog to the listener, which means buttons added after create()
     * have no effect, since ViewGroupButtons has already taken the bar.
     */
    @Override
    public DialogBuilderContent addButton(final TextRes text, final OnClickListener onClickListener, final RefObject<Button> out)
    {
        if(mButtonBar == null)
        {
            mButtonBar = new LinearLayout(getContext(), null, R.attr.buttonBarStyle);
            mButtonBar.setOrientation(LinearLayout.HORIZONTAL);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // On Lollipop and later, the buttons are right-aligned inside the bar.
                mButtonBar.setGravity(Gravity.RIGHT);
            }
        }

        int px1 = UIProperties.dipToPix(1);

        Button button = new AppCompatButton(mContext, null, android.R.attr.buttonBarButtonStyle);
        if(out != null)
        {
            // Gives the caller the button instance, for example to enable or disable it later.
            out.set(button);
        }

        // The text color override applies only to API 21 and 22.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            button.setTextColor(Color.parseColor("#038B7D"));
        }

        button.setText(text.getText(getContext()));
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onClickListener.onClick(mCreatedDialog);
            }
        });

        // On Lollipop and later, buttons get a fixed 36 dp height and 8 dp padding on every side.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            button.setHeight(UIProperties.dipToPix(36.0f));
            button.setPadding(UIProperties.dipToPix(8.0f), UIProperties.dipToPix(8.0f), UIProperties.dipToPix(8.0f), UIProperties.dipToPix(8.0f));
        }

        LinearLayout.LayoutParams params = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // On Lollipop and later, each button wraps its text and has 8 dp margins on every
            // side.
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(UIProperties.dipToPix(8.0f), UIProperties.dipToPix(8.0f), UIProperties.dipToPix(8.0f), UIProperties.dipToPix(8.0f));
        }
        else
        {
            // Before Lollipop, the weight of 1 shares the bar's width equally among all buttons.
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        }

        if(mButtonBar.getChildCount() > 0)
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // Every button after the first drops its left margin, so neighbours are 8 dp apart
                // instead of 16. For example, with two buttons, the first has margins of 8/8/8/8
                // dp and the second 0/8/8/8 dp.
                params.setMargins(UIProperties.dipToPix(0.0f), UIProperties.dipToPix(8.0f), UIProperties.dipToPix(8.0f), UIProperties.dipToPix(8.0f));
            }
            else
            {
                // Before Lollipop, a 1 px gray vertical line is placed between adjacent buttons
                // instead.
                View vLine = new View(getContext());
                vLine.setBackgroundColor(0xFFCCCCCC);
                mButtonBar.addView(vLine, new ViewGroup.LayoutParams(px1, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        mButtonBar.addView(button, params);

        return this;
    }


    @Override
    public DialogBuilderContent addButtonOk(final OnClickListener onClickListener, final RefObject<Button> out)
    {
        return addButton(TextRes.from(R.string.button_ok), onClickListener, out);
    }


    @Override
    public DialogBuilderContent addButtonOk(final OnClickListener onClickListener)
    {
        return addButton(TextRes.from(R.string.button_ok), onClickListener);
    }


    @Override
    public DialogBuilderContent addButtonCancel(final OnClickListener onClickListener)
    {
        return addButton(TextRes.from(R.string.cancel), onClickListener);
    }


    /**
     * The flag is cleared before the conflict checks, so scrolling stays disabled even when the
     * call throws. The call conflicts with placing the title or buttons inside the scroll view.
     */
    @Override
    public DialogBuilderContent disableScrollView()
    {
        mScrollVerEnabled = false;

        if(mTitleInScrollView == true)
        {
            throw new IllegalStateException("Can't disable the scroll view, while putting the title into the scroll " +
                    "view.");
        }

        if(mButtonsInScrollView == true)
        {
            throw new IllegalStateException("Can't disable the scroll view, while putting the buttons into the scroll " +
                    "view.");
        }

        return this;
    }


    /**
     * The flag is set before the check, so it stays set even when the call throws because
     * scrolling is already disabled. The title row then moves into the scrolled container above
     * the content.
     */
    @Override
    public DialogBuilderContent putTitleIntoScrollView()
    {
        mTitleInScrollView = true;

        if(mScrollVerEnabled == false)
        {
            throw new IllegalStateException("Can't put the title into the scroll view, while the scroll view is " +
                    "disabled.");
        }

        return this;
    }


    /**
     * The flag is set before the check, just as in putTitleIntoScrollView. The button bar then
     * moves into the scrolled container below the content.
     */
    @Override
    public DialogBuilderContent putButtonsIntoScrollView()
    {
        mButtonsInScrollView = true;

        if(mScrollVerEnabled == false)
        {
            throw new IllegalStateException("Can't put the buttons into the scroll view, while the scroll view is " +
                    "disabled.");
        }

        return this;
    }


    /**
     * Has no effect when vertical scrolling is disabled, because the horizontal scroll view is
     * only built inside the vertical one.
     */
    public DialogBuilderContent enableScrollViewHorizontal()
    {
        mScrollHorEnabled = true;

        return this;
    }

    /**
     * Root view of both display paths. Its constructor builds the child hierarchy once from the
     * builder's fields, and onMeasure and onLayout stack the pinned title, header line, content
     * slot, footer line and button bar from top to bottom.
     */
    private class ViewGroupButtons extends ViewGroup
    {
        private TextView mViewTitle;
        private View mViewHeaderLine;
        private View mViewFooterLine;
        /**
         * The single view placed in the content slot. It is the outer ScrollView when vertical
         * scrolling is enabled and the bare content view otherwise; everything else in the slot
         * sits inside it.
         */
        private View mContentOrContainer;

        /**
         * Thickness of the separator under the title: 2 dp before Lollipop and 1 dp from Lollipop
         * on. onMeasure reserves this height even when the line is hidden.
         */
        private final int mHeaderLineHeight;
        private final int mFooterLineHeight;


        public ViewGroupButtons(Context context)
        {
            super(context);

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                mHeaderLineHeight = UIProperties.dipToPix(2);
            }
            else
            {
                mHeaderLineHeight = UIProperties.dipToPix(1);
            }

            mFooterLineHeight = UIProperties.dipToPix(1);

            // Pads the builder's content view, which must be set before create() reaches this
            // constructor.
            mContentView.setPadding(mContentPadding, mContentPadding, mContentPadding, mContentPadding);

            LinearLayout container = null;
            // The vertical container exists only when the title or the buttons scroll with the
            // content, so the title, content and buttons can share one scrolled column.
            if(mTitleInScrollView || mButtonsInScrollView)
            {
                container = new LinearLayout(mContext);
                container.setOrientation(LinearLayout.VERTICAL);
            }

            if(mScrollVerEnabled == true)
            {
                ScrollView scrollVer = new ScrollView(mContext);
                scrollVer.setFocusable(true);
                scrollVer.setMinimumHeight(UIProperties.dipToPix(10));

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    // On Lollipop and later, the header line is shown only while the content is
                    // scrolled away from the top. The null check covers scroll events that arrive
                    // before mContentOrContainer is assigned below.
                    scrollVer.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
                    {
                        @Override
                        public void onScrollChanged()
                        {
                            if(mContentOrContainer == null)
                            {
                                return;
                            }

                            if(mContentOrContainer instanceof ScrollView)
                            {
                                ScrollView scrollView = (ScrollView)mContentOrContainer;
                                if(scrollView.getScrollY() != 0 && mViewHeaderLine != null)
                                {
                                    mViewHeaderLine.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    if(mViewHeaderLine != null)
                                    {
                                        mViewHeaderLine.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });
                }

                // Builds the nesting from the outside in: vertical scroll, then the optional
                // horizontal scroll, then the optional container, then the content view.
                if(container != null)
                {
                    if(mScrollHorEnabled == true)
                    {
                        HorizontalScrollView scrollHor = new HorizontalScrollView(mContext);
                        scrollHor.setFocusable(true);
                        scrollHor.setMinimumWidth(UIProperties.dipToPix(10));

                        container.addView(mContentView);
                        scrollHor.addView(container);
                        scrollVer.addView(scrollHor);
                    }
                    else
                    {
                        container.addView(mContentView);
                        scrollVer.addView(container);
                    }
                }
                else
                {
                    if(mScrollHorEnabled == true)
                    {
                        HorizontalScrollView scrollHor = new HorizontalScrollView(mContext);
                        scrollHor.setFocusable(true);
                        scrollHor.setMinimumWidth(UIProperties.dipToPix(10));

                        scrollHor.addView(mContentView);
                        scrollVer.addView(scrollHor);
                    }
                    else
                    {
                        scrollVer.addView(mContentView);
                    }
                }

                addView(scrollVer);
                mContentOrContainer = scrollVer;
            }
            else
            {
                // Without scrolling, the content view itself fills the content slot.
                addView(mContentView);
                mContentOrContainer = mContentView;
            }

            // A title that is blank after trimming gets no title row at all, so setTitle on this
            // view then has nothing to show the title in.
            if(mTitle != null && mTitle.getText(context) != null && !mTitle.getText(context).trim().isEmpty())
            {
                mViewTitle = new TextView(mContext);
                mViewTitle.setGravity(Gravity.LEFT);

                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                {
                    mViewTitle.setTextColor(Color.parseColor("#038B7D"));
                }
                else
                {
                    mViewTitle.setTextColor(0xFF000000);
                    mViewTitle.setTypeface(null, Typeface.BOLD);
                }
                mViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                mViewTitle.setPadding(mContentPadding, mContentPadding, mContentPadding, mContentPadding);
                mViewTitle.setText(mTitle.getText(mContext));

                // Separator between the title and the content. Its color and visibility depend on
                // the platform version.
                mViewHeaderLine = new View(mContext);

                mViewHeaderLine.setPadding(0, 0, 0, mContentPadding);

                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                {
                    mViewHeaderLine.setBackgroundColor(Color.parseColor("#038B7D"));
                }
                else
                {
                    mViewHeaderLine.setBackgroundColor(0xFFCCCCCC);
                    // Right after construction the scroll position is 0, so on Lollipop and later
                    // the line starts hidden and the scroll listener shows it later.
                    if(mContentOrContainer != null && mContentOrContainer instanceof ScrollView)
                    {
                        ScrollView scrollView = (ScrollView)mContentOrContainer;
                        if(scrollView.getScrollY() != 0)
                        {
                            mViewHeaderLine.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            mViewHeaderLine.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        mViewHeaderLine.setVisibility(View.GONE);
                    }
                }

                // Adding the line at index 0 and then the title at index 0 gives the container the
                // order title, line, content.
                if(mTitleInScrollView == true)
                {
                    container.addView(mViewHeaderLine, 0,
                            new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderLineHeight));
                    container.addView(mViewTitle, 0);
                }
                else
                {
                    addView(mViewTitle);
                    addView(mViewHeaderLine);
                }
            }

            // The footer line is created for every non-empty button bar but is added as a child
            // only before Lollipop. onMeasure still counts its height on all versions.
            if(mButtonBar != null && mButtonBar.getChildCount() > 0)
            {
                mViewFooterLine = new View(mContext);
                mViewFooterLine.setBackgroundColor(0xFFCCCCCC);

                if(mButtonsInScrollView == true)
                {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    {
                        container.addView(mViewFooterLine,
                                new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, mFooterLineHeight));
                    }
                    container.addView(mButtonBar);
                }
                else
                {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    {
                        addView(mViewFooterLine);
                    }
                    addView(mButtonBar);
                }
            }
        }


        /**
         * Measures in two passes. The first pass measures the pinned title and button bar within
         * the available space and gives the content what height remains. The second pass
         * re-measures the rows at exactly the widest measured width, so the title, lines and
         * buttons span the whole dialog.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            final WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();

            final int maxWidth, maxHeight;

            if(API.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB_MR2)
            {
                final Point size = new Point();
                display.getSize(size);
                // Caps the dialog at 90% of the display. For example, a 1080x1920 display gives
                // maxWidth 972 and maxHeight 1728.
                maxWidth = (int) (size.x * 0.9f);
                maxHeight = (int) (size.y * 0.9f);
            }
            else
            {
                //noinspection deprecation
                maxWidth = (int) (display.getWidth() * 0.9f);
                //noinspection deprecation
                maxHeight = (int) (display.getHeight() * 0.9f);
            }

            // Until a SizeSpec overrides it, the width starts at maxWidth, while the height comes
            // from the parent's spec.
            int measuredWidth = maxWidth;

            int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
            if(mSizeSpec != null)
            {
                // A SizeSpec replaces both incoming specs, so its modes and sizes drive all of the
                // calculation that follows.
                Vec2i vec2i = mSizeSpec.getSpec(mContext, widthMeasureSpec, heightMeasureSpec);
                widthMeasureSpec = vec2i.x;
                heightMeasureSpec = vec2i.y;

                measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
            }

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            int availableWidth = Integer.MAX_VALUE;

            // An UNSPECIFIED mode means no limit, represented by Integer.MAX_VALUE. Otherwise the
            // padding is subtracted from the size.
            if(widthMode != MeasureSpec.UNSPECIFIED)
            {
                availableWidth = measuredWidth - getPaddingLeft() - getPaddingRight();
            }

            int availableHeight = Integer.MAX_VALUE;

            if(heightMode != MeasureSpec.UNSPECIFIED)
            {
                availableHeight = measuredHeight - getPaddingTop() - getPaddingBottom();
            }

            // Pinned rows are measured AT_MOST the available width unless the parent demands an
            // exact width. They are always measured AT_MOST in height.
            int spec0widthMode = MeasureSpec.AT_MOST;
            if(widthMode == MeasureSpec.EXACTLY)
            {
                spec0widthMode = MeasureSpec.EXACTLY;
            }

            int altWidthMeasuredSpec = MeasureSpec.makeMeasureSpec(availableWidth, spec0widthMode);

            int spec1heightMode = MeasureSpec.AT_MOST;
            int altHeightMeasuredSpec = MeasureSpec.makeMeasureSpec(availableHeight, spec1heightMode);

            int childHeights = 0;
            int childWidth = 0;

            if(mViewTitle != null && !mTitleInScrollView)
            {
                mViewTitle.measure(altWidthMeasuredSpec, altHeightMeasuredSpec);
                int titleHeight = mViewTitle.getMeasuredHeight();

                childHeights += titleHeight;
                childHeights += mHeaderLineHeight;
                childWidth = mViewTitle.getMeasuredWidth();
            }

            int buttonbarHeight = 0;
            int buttonbarWidth = 0;

            if(mButtonBar != null && !mButtonsInScrollView)
            {
                mButtonBar.measure(altWidthMeasuredSpec, altHeightMeasuredSpec);
                buttonbarWidth = mButtonBar.getMeasuredWidth();
                buttonbarHeight = mButtonBar.getMeasuredHeight();

                buttonbarHeight += mFooterLineHeight;
            }

            //now we have to give the content everything, what rest's
            int specHeight2 = MeasureSpec.makeMeasureSpec(availableHeight - childHeights - buttonbarHeight,
                    MeasureSpec.AT_MOST);
            int spec2widthMeasureSpec;

            if(mGravity != null)
            {
                // For fill gravity without an exact width, the content is measured once. If the
                // pinned title or button bar is wider, the width is then forced EXACTLY to the
                // widest of them. For example, content 300 and title 500 result in exactly 500.
                if(mGravity == Gravity.FILL || mGravity == Gravity.FILL_HORIZONTAL)
                {
                    if(widthMode == MeasureSpec.EXACTLY)
                    {
                        spec2widthMeasureSpec = MeasureSpec.makeMeasureSpec(availableWidth,
                                MeasureSpec.EXACTLY);
                    }
                    else
                    {
                        spec2widthMeasureSpec = MeasureSpec.makeMeasureSpec(availableWidth,
                                MeasureSpec.AT_MOST);

                        if((mViewTitle != null && !mTitleInScrollView)
                                || (mButtonBar != null && !mButtonsInScrollView))
                        {
                            mContentOrContainer.measure(spec2widthMeasureSpec, specHeight2);

                            int contentWidth = mContentOrContainer.getMeasuredWidth();

                            if(mViewTitle != null)
                            {
                                contentWidth = Math.max(contentWidth, mViewTitle.getMeasuredWidth());
                            }

                            if(mButtonBar != null)
                            {
                                contentWidth = Math.max(contentWidth, mButtonBar.getMeasuredWidth());
                            }

                            if(contentWidth > mContentOrContainer.getMeasuredWidth())
                            {
                                spec2widthMeasureSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
                            }
                        }
                    }
                }
                else
                {
                    spec2widthMeasureSpec = MeasureSpec.makeMeasureSpec(availableWidth,
                            MeasureSpec.AT_MOST);
                }
            }
            else
            {
                spec2widthMeasureSpec = MeasureSpec.makeMeasureSpec(availableWidth,
                        MeasureSpec.AT_MOST);
            }

            // Final content measurement with the chosen width and the remaining height.
            mContentOrContainer.measure(spec2widthMeasureSpec, specHeight2);

            //check if content does not reach the desired min size
            if(mSizeSpec != null)
            {
                Integer wSp = null;
                Integer hSp = null;

                //try to enlarge width
                if(mSizeSpec.getContentMinWidth() != null
                        && mSizeSpec.getContentMinWidth() > mContentOrContainer.getMeasuredWidth()
                        && mSizeSpec.getContentMinWidth() < maxWidth)
                {
                    wSp = MeasureSpec.makeMeasureSpec(mSizeSpec.getContentMinWidth(), MeasureSpec.EXACTLY);
                }
                else if(mSizeSpec.getContentMinWidth() != null
                        && mSizeSpec.getContentMinWidth() > mContentOrContainer.getMeasuredWidth())
                {
                    wSp = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
                }

                // Minimum heights follow the same rule, clamped to maxHeight.
                if(mSizeSpec.getContentMinHeight() != null
                        && mSizeSpec.getContentMinHeight() > mContentOrContainer.getMeasuredHeight()
                        && mSizeSpec.getContentMinHeight() < maxHeight)
                {
                    hSp = MeasureSpec.makeMeasureSpec(mSizeSpec.getContentMinHeight(), MeasureSpec.EXACTLY);
                }
                else if(mSizeSpec.getContentMinHeight() != null
                        && mSizeSpec.getContentMinHeight() > mContentOrContainer.getMeasuredHeight())
                {
                    hSp = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
                }

                // The content is re-measured only when a minimum actually raised one of its
                // dimensions.
                if(wSp != null || hSp != null)
                {
                    mContentOrContainer.measure((wSp != null) ? wSp : spec2widthMeasureSpec,
                            (hSp != null) ? hSp : specHeight2);
                }
            }

            int contentHeight = mContentOrContainer.getMeasuredHeight();

            childHeights += contentHeight;
            childHeights += buttonbarHeight;
            childHeights += getPaddingTop() + getPaddingBottom();

            // The dialog is as wide as its widest row: the title from the first pass, the content
            // or the button bar.
            int measuredContentWidth = Math.max(Math.max(childWidth, mContentOrContainer.getMeasuredWidth()),
                    buttonbarWidth);

            int notSmallerMeasureSpec = MeasureSpec.makeMeasureSpec(measuredContentWidth, MeasureSpec.EXACTLY);
            // Second pass: the pinned rows are forced to the common width while their height stays
            // limited to the available space.
            int notHigherMeasureSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST);

            if(mViewTitle != null && !mTitleInScrollView)
            {
                mViewTitle.measure(notSmallerMeasureSpec, notHigherMeasureSpec);
            }

            if(mButtonBar != null && !mButtonsInScrollView)
            {
                mButtonBar.measure(notSmallerMeasureSpec, notHigherMeasureSpec);
            }

            if(mViewHeaderLine != null && !mTitleInScrollView)
            {
                int lineSpecsHeight = MeasureSpec.makeMeasureSpec(mHeaderLineHeight, MeasureSpec.EXACTLY);
                mViewHeaderLine.measure(notSmallerMeasureSpec, lineSpecsHeight);
            }

            if(mViewFooterLine != null && !mButtonsInScrollView)
            {
                int lineSpecsHeight = MeasureSpec.makeMeasureSpec(mFooterLineHeight, MeasureSpec.EXACTLY);
                mViewFooterLine.measure(notSmallerMeasureSpec, lineSpecsHeight);
            }

            // The height is the sum of the title, header line, content, button bar, footer line
            // and vertical padding.
            setMeasuredDimension(measuredContentWidth + getPaddingLeft() + getPaddingRight(), childHeights);
        }


        /**
         * Stacks the children at their measured sizes. The title and header line start at the
         * padding, the content is centered horizontally, and the footer line and button bar start
         * at x 0.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b)
        {
            int paddingStartX = getPaddingLeft();
            int paddingStartY = getPaddingTop();

            int startX = paddingStartX;
            int startY = paddingStartY;

            if(mViewTitle != null && !mTitleInScrollView)
            {
                mViewTitle.layout(startX, startY,
                        startX + mViewTitle.getMeasuredWidth(), startY + mViewTitle.getMeasuredHeight());

                startY += mViewTitle.getMeasuredHeight();

                if(mViewHeaderLine != null)
                {
                    mViewHeaderLine.layout(startX, startY,
                            startX + mViewHeaderLine.getMeasuredWidth(), startY + mViewHeaderLine.getMeasuredHeight());

                    startY += mViewHeaderLine.getMeasuredHeight();
                }
            }

            // center the content
            startX = (this.getMeasuredWidth() / 2) - (this.mContentOrContainer.getMeasuredWidth() / 2);

            mContentOrContainer.layout(startX, startY, startX + mContentOrContainer.getMeasuredWidth(),
                    startY + mContentOrContainer.getMeasuredHeight());
            startY += mContentOrContainer.getMeasuredHeight();

            startX = 0;

            // Because the button bar only exists with at least one button, a footer line always
            // exists here.
            if(mButtonBar != null && !mButtonsInScrollView)
            {
                mViewFooterLine.layout(startX, startY,
                        startX + mViewFooterLine.getMeasuredWidth(),
                        startY + mViewFooterLine.getMeasuredHeight());
                startY += mViewFooterLine.getMeasuredHeight();

                mButtonBar.layout(startX, startY, startX + mButtonBar.getMeasuredWidth(),
                        startY + mButtonBar.getMeasuredHeight());
            }
        }


        public void setTitle(CharSequence title)
        {
            if(mViewTitle != null)
                mViewTitle.setText(title);
        }
    }
}
