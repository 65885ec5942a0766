/*
 * A floating help panel: it shows the current page's help text in the middle, previous and next
 * buttons at the bottom corners, a close button at the top right, and page dots between the bottom
 * buttons. It gets its content from the page info provider and redraws itself whenever update()
 * runs. onMeasure sizes the text to fit its line count, and onLayout places every child using the
 * measured sizes. Closing reports the active page to the dismiss listener, then hides and
 * refreshes the parent view.
 */
package de.brilaro.cewe.applib.core.ui.help;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;

public class DynamicHelpInfoView extends ViewGroup
{
    private Button                                  mBtnPrev;
    private Button                                  mBtnNext;
    private Button                                  mBtnClose;
    /**
     * Side length in pixels of all three square buttons, fixed at 40dp; the measure and layout
     * maths reserve room for two button rows from it.
     */
    private int                                     mBtnSize;
    private DynamicHelp.DynamicHelpPageInfoProvider mInfoProvider;
    private DynamicHelpDotNavigation                mNavigation;
    private DynamicHelpView                         mParent;
    private TextView                                mTextView;
    private OnHelpDismissListener                   mHelpDismissListener;
    /**
     * Text height worked out in onMeasure from the font metrics; update() resets it to -1.
     */
    private int                                     minTextViewHeight;

    public DynamicHelpInfoView(Context context, DynamicHelp.DynamicHelpPageInfoProvider infoProvider, DynamicHelpView parent)
    {
        super(context);
        // A ViewGroup skips its own onDraw by default, so this turns drawing back on.
        setWillNotDraw(false);
        mInfoProvider = infoProvider;
        mBtnSize = UIProperties.dipToPix(40);
        mParent = parent;
        // Must come after mInfoProvider is set, because initUIComponents ends with update(), which
        // reads the provider.
        initUIComponents(context);
    }

    private void initUIComponents(Context context)
    {
        mBtnPrev = new Button(context);
        // The arrow icons sit 4dp inside their tile background, while the close icon at 56 gets an
        // 8dp inset, so it looks smaller in the same 40dp button.
        mBtnPrev.setBackgroundDrawable(createStateDrawable(context, R.drawable.uis_editor_help_left, R.drawable.transparent_tile_enabled, R.drawable.transparent_tile_pressed, UIProperties.dipToPix(4)));
        addView(mBtnPrev);

        mBtnNext = new Button(context);
        mBtnNext.setBackgroundDrawable(createStateDrawable(context, R.drawable.uis_editor_help_right, R.drawable.transparent_tile_enabled, R.drawable.transparent_tile_pressed, UIProperties.dipToPix(4)));
        addView(mBtnNext);

        mBtnClose = new Button(context);
        mBtnClose.setBackgroundDrawable(createStateDrawable(context, R.drawable.uis_editor_help_close, R.drawable.transparent_tile_enabled, R.drawable.transparent_tile_pressed, UIProperties.dipToPix(8)));
        mBtnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                close();
            }
        });
        addView(mBtnClose);

        android.view.ViewGroup.LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(Color.BLACK);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mTextView.setPadding(UIProperties.GetPadding(), 0, UIProperties.GetPadding(), 0);
        mTextView.setLayoutParams(textParams);
        addView(mTextView);

        mNavigation = new DynamicHelpDotNavigation(context);
        addView(mNavigation);
        // Loads the first page's text, dots and button visibility before the view is ever
        // measured.
        update();
    }

    /**
     * The listener is told the page that was active at dismissal before the parent is hidden;
     * parent.update() then runs with the parent already GONE.
     */
    void close()
    {
        if (mHelpDismissListener != null)
        {
            mHelpDismissListener.onDismiss(mInfoProvider.getActivePageNr());
        }
        mParent.setVisibility(View.GONE);
        mParent.update();
    }

    /**
     * This view never changes pages on its own: the caller's listeners must move the provider and
     * then call update().
     */
    void setButtonNextListener(OnClickListener listener)
    {
        mBtnNext.setOnClickListener(listener);
    }

    void setButtonPreviousListener(OnClickListener listener)
    {
        mBtnPrev.setOnClickListener(listener);
    }

    void setOnDismissListener(OnHelpDismissListener listener)
    {
        mHelpDismissListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Positions come from the measured size, not from the l, t, r, b arguments, so coordinates
        // are relative to this view.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Text Field
        mTextView.layout((width / 2) - (mTextView.getMeasuredWidth() / 2),
                (height / 2) - (mTextView.getMeasuredHeight() / 2), (width / 2) + (mTextView.getMeasuredWidth() / 2),
                (height / 2) + (mTextView.getMeasuredHeight() / 2));
        // Buttons
        int paddingLeft = UIProperties.GetPadding();
        // Top of the bottom button row: one padding above the bottom edge.
        int paddingTop = height - mBtnPrev.getMeasuredHeight() - UIProperties.GetPadding();
        mBtnPrev.layout(paddingLeft, paddingTop, paddingLeft + mBtnPrev.getMeasuredWidth(), paddingTop + mBtnNext.getMeasuredHeight());
        paddingLeft = width - UIProperties.GetPadding() - mBtnNext.getMeasuredWidth();
        mBtnNext.layout(paddingLeft, paddingTop, paddingLeft + mBtnNext.getMeasuredWidth(), paddingTop + mBtnNext.getMeasuredHeight());
        // The close button takes the top-right corner, mirroring the next button's x position.
        paddingLeft = width - UIProperties.GetPadding() - mBtnClose.getMeasuredWidth();
        mBtnClose.layout(paddingLeft, UIProperties.GetPadding(), paddingLeft + mBtnClose.getMeasuredWidth(),
                UIProperties.GetPadding() + mBtnClose.getMeasuredHeight());
        // Navigation
        paddingLeft = UIProperties.GetPadding() + mBtnPrev.getMeasuredWidth() + UIProperties.GetPadding();
        // This centres the dots on the button row: with height 300, padding 10, 40px buttons and
        // 12px dots, top = 300 - 20 - 10 - 6 = 264, so their middle at 270 matches the buttons'
        // middle.
        paddingTop = height - mBtnPrev.getMeasuredHeight() / 2 - UIProperties.GetPadding() - mNavigation.getMeasuredHeight() / 2;
        mNavigation.layout(paddingLeft, paddingTop, paddingLeft + mNavigation.getMeasuredWidth(), paddingTop + mNavigation.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Buttons
        int btnSpec = MeasureSpec.makeMeasureSpec(mBtnSize, MeasureSpec.EXACTLY);
        mBtnPrev.measure(btnSpec, btnSpec);
        mBtnNext.measure(btnSpec, btnSpec);
        mBtnClose.measure(btnSpec, btnSpec);
        // Text
        int remainingHeight = MeasureSpec.getSize(heightMeasureSpec) - (mBtnSize * 2 + UIProperties.GetPadding() * 4);
        int remainingWidth = MeasureSpec.getSize(widthMeasureSpec) - UIProperties.GetPadding() * 4;
        int widthSpec = MeasureSpec.makeMeasureSpec(remainingWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(remainingHeight, MeasureSpec.EXACTLY);
        mTextView.measure(widthSpec, heightSpec);

        Paint textPaint = new Paint();

        // Text height from the font metrics: the descent once plus the ascent for each line and one extra line
        textPaint.setTypeface(mTextView.getTypeface());
        textPaint.setTextSize(mTextView.getTextSize());
        // For example, with font top -14, bottom 4 and two lines, the height is 4 + 14 * 3 = 46px.
        minTextViewHeight = (int) (Math.abs(textPaint.getFontMetrics().bottom) + Math.abs(textPaint.getFontMetrics().top) * (mTextView.getLineCount() + 1));
        heightSpec = MeasureSpec.makeMeasureSpec(minTextViewHeight, MeasureSpec.EXACTLY);
        // Second pass at the computed height; the line count read above came from the first pass,
        // so the text has to be measured twice.
        mTextView.measure(widthSpec, heightSpec);
        // Navigation
        remainingWidth = MeasureSpec.getSize(widthMeasureSpec) - (mBtnSize * 2 + UIProperties.GetPadding() * 4);
        heightSpec = MeasureSpec.makeMeasureSpec(mBtnSize, MeasureSpec.EXACTLY);
        widthSpec = MeasureSpec.makeMeasureSpec(remainingWidth, MeasureSpec.AT_MOST);
        mNavigation.measure(widthSpec, heightSpec);
        // Total
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mTextView.getMeasuredHeight() +
                                                                                   mBtnSize * 2 + UIProperties.GetPadding() * 3,
                MeasureSpec.EXACTLY));
    }


    public void update()
    {
        // Marks the height as stale; onMeasure recomputes it from the new text.
        minTextViewHeight = -1;

        // The provider decides per page whether each arrow exists; GONE hides it, but the dots
        // stay where they are.
        if (mInfoProvider.isPreviousButtonPresent())
        {
            mBtnPrev.setVisibility(View.VISIBLE);
        }
        else
        {
            mBtnPrev.setVisibility(View.GONE);
        }

        if (mInfoProvider.isNextButtonPresent())
        {
            mBtnNext.setVisibility(View.VISIBLE);
        }
        else
        {
            mBtnNext.setVisibility(View.GONE);
        }

        // The help text is a string resource id from the active page definition.
        mTextView.setText(mInfoProvider.getPageInfo().getHelpTextRes());
        mNavigation.setDotCount(mInfoProvider.getNumberOfPages());
        mNavigation.setActiveDot(mInfoProvider.getActivePageNr());
        // Requests a redraw after the new content has been set.
        invalidate();
    }

    /**
     * Builds a button background where the icon sits on a tile that swaps when pressed, with the
     * icon inset by paddingPx on every side.
     */
    protected DrawableContainer createStateDrawable(Context context, int resIDicon, int resIDenabledBG, int resIDpressedBG, int paddingPx)
    {
        StateListDrawable sld = new StateListDrawable();
        // The same icon object is layered into both the pressed and the normal drawable.
        Drawable icon = context.getDrawable(resIDicon);

        LayerDrawable layerPressed = new LayerDrawable(new Drawable[] { context.getResources().getDrawable(resIDpressedBG), icon });
        layerPressed.setLayerInset(1, paddingPx, paddingPx, paddingPx, paddingPx);

        LayerDrawable layerNormal = new LayerDrawable(new Drawable[] { context.getResources().getDrawable(resIDenabledBG), icon });
        layerNormal.setLayerInset(1, paddingPx, paddingPx, paddingPx, paddingPx);

        // A StateListDrawable uses the first state that matches, so pressed must be added before
        // enabled or it would never show.
        sld.addState(new int[] { android.R.attr.state_pressed }, layerPressed);
        sld.addState(new int[] { android.R.attr.state_enabled }, layerNormal);
        // Catch-all, so a disabled button still shows the normal tile.
        sld.addState(StateSet.WILD_CARD, layerNormal);
        return sld;
    }
}
