package de.brilaro.cewe.applib.core.ui.help;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;

import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IPaint;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.wdg.android.AndroidCanvas;
import de.brilaro.wdg.android.AndroidPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * This class creates dynamic help pages to a single {@link DynamicHelp} object that can over multiple views. The help
 * is helpful for example for first installation of applications. The help allows you to add an
 * arrow to the instruction. Make sure to also specify a RectF for the highlighted area otherwise the instruction would make no sense.
 *
 * <p>
 * The help is based on multiple HelpPage objects, that will be assembled into a single {@link DynamicHelp}
 * </p>
 *
 * @see DynamicHelpPageDefinition
 * @see DynamicHelp
 */
public class DynamicHelpBuilder {

    /**
     * Specifies the gravity of a drawable within the highlighted area of a help page.
     */
    public enum HelpDrawableGravity {
        CENTER,
        RIGHT
    }

    private Context mContext;

    /**
     * This same list is handed to DynamicHelp in build(), so pages added afterwards change every
     * help object already built.
     */
    private ArrayList<DynamicHelpPageDefinition> mPages;

    private boolean mDrawArrow = true;

    boolean mShowInfoView = true;

    /**
     * The default of 1 moves one page per button press. 0 or less is not checked, and 0 would stop
     * next and previous from moving.
     */
    int mShownPagesCount = 1;

    List<View> mExtraViews = new ArrayList<View>();

    private DynamicHelpBuilder() {
    }

    /**
     * Creates a new empty DynamicHelpBuilder.
     */
    public DynamicHelpBuilder(Context context) {
        mContext = context;
        mPages = new ArrayList<DynamicHelpPageDefinition>();
    }

    /**
     * Adds a new help page, that will highlight a rectangular area.
     */
    public DynamicHelpBuilder addPageAsRect(int helpTextRes, final RectF highlightPosition) {

        mPages.add(new DynamicHelpPageDefinition(helpTextRes) {
            // The shadow is loaded once for each page when it is added, not on each draw.
            NinePatchDrawable bg = (NinePatchDrawable) mContext.getResources().getDrawable(R.drawable.uis_editor_help_highlight_shadow);

            @Override
            public RectF getHighlightBoundaries() {
                float top = highlightPosition.top;
                float bottom = highlightPosition.bottom;
                // This swaps the caller's RectF in place, so after the first call the passed
                // rectangle stays normalized.
                if (top > bottom) {
                    highlightPosition.bottom = top;
                    highlightPosition.top = bottom;
                }
                float left = highlightPosition.left;
                float right = highlightPosition.right;
                if (left > right) {
                    highlightPosition.right = left;
                    highlightPosition.left = right;
                }
                return highlightPosition;
            }

            @Override
            public void drawHighlight(Canvas canvas, Paint paint) {
                if (bg != null) {
                    // The shadow is drawn 10dp past each edge of the highlight, around it.
                    bg.setBounds((int) getHighlightBoundaries().left - UIProperties.dipToPix(10.0f), (int) getHighlightBoundaries().top - UIProperties.dipToPix(10.0f), (int) getHighlightBoundaries().right + UIProperties.dipToPix(10.0f), (int) getHighlightBoundaries().bottom + UIProperties.dipToPix(10.0f));
                    bg.draw(canvas);
                }
                // This fills the whole highlight with the caller's paint, then switches the paint
                // to CLEAR and punches out the inside. Only a 2dp frame is left. The paint keeps
                // the CLEAR xfermode after this call.
                canvas.drawRect(getHighlightBoundaries(), paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                RectF area = new RectF(getHighlightBoundaries());
                area.left += UIProperties.dipToPix(2.0f);
                area.right -= UIProperties.dipToPix(2.0f);
                area.top += UIProperties.dipToPix(2.0f);
                area.bottom -= UIProperties.dipToPix(2.0f);

                canvas.drawRect(area, paint);
            }
        });

        return this;
    }

    /**
     * Adds a help page, that will highlight an area with a drawable and a text. The drawable is centered in the
     * area, the text is drawn below the drawable with three words per line and will be shrunk if it would not fit
     * into the boundaries of the text field.
     *
     * @param highlightPosition      The rect of the whole field
     */
    public DynamicHelpBuilder addPageAsBitmapInRect(int helpTextRes, int drawableRes, final RectF highlightPosition, final int drawableWidth, final int drawableHeight) {
        return addPageAsBitmapInRect(helpTextRes, drawableRes, highlightPosition, drawableWidth, drawableHeight,true,HelpDrawableGravity.CENTER);
    }

    /**
     * Adds a help page, that will highlight an area with a drawable and a text. The text is drawn below the
     * drawable with three words per line. The text will be shrunk if it would not fit into the boundaries of the
     * text field and shrinkTextIfNotFitting is set.
     *
     * @param highlightPosition      The rect of the whole field
     * @param gravity                The position of the drawable within the field
     */
    public DynamicHelpBuilder addPageAsBitmapInRect(int helpTextRes, int drawableRes, final RectF highlightPosition, final int drawableWidth, final int drawableHeight, final boolean shrinkTextIfNotFitting, final HelpDrawableGravity gravity) {

        mPages.add(new DynamicHelpPageDefinition(helpTextRes) {

            // Both the drawable and the text are read from resources once, when the page is
            // created.
            Drawable drawable = mContext.getResources().getDrawable(drawableRes);

            String mText = mContext.getResources().getString(helpTextRes);

            @Override
            public RectF getHighlightBoundaries() {
                float top = highlightPosition.top;
                float bottom = highlightPosition.bottom;
                if (top > bottom) {
                    highlightPosition.bottom = top;
                    highlightPosition.top = bottom;
                }
                float left = highlightPosition.left;
                float right = highlightPosition.right;
                if (left > right) {
                    highlightPosition.right = left;
                    highlightPosition.left = right;
                }
                return highlightPosition;
            }

            @Override
            public void drawHighlight(Canvas canvas, Paint paint) {
                if (drawable != null) {
                    if (gravity == HelpDrawableGravity.CENTER) {
                        // This centers the drawable both ways. Integer halving means odd sizes
                        // lose 1px, so width 9 gives bounds 4 left and 4 right of the center.
                        drawable.setBounds(
                                (int) (getHighlightBoundaries().left + getHighlightBoundaries().width() / 2 - drawableWidth / 2),
                                (int) (getHighlightBoundaries().top + getHighlightBoundaries().height() / 2 - drawableHeight / 2),
                                (int) (getHighlightBoundaries().left + getHighlightBoundaries().width() / 2 + drawableWidth / 2),

                                (int) (getHighlightBoundaries().top + getHighlightBoundaries().height() / 2 + drawableHeight / 2));
                    } else if (gravity == HelpDrawableGravity.RIGHT) {
                        // The right edge lines up with the highlight's right edge, and the
                        // drawable is centered vertically.
                        drawable.setBounds(
                                (int) (getHighlightBoundaries().left + getHighlightBoundaries().width() - drawableWidth),
                                (int) (getHighlightBoundaries().top + getHighlightBoundaries().height() / 2 - drawableHeight / 2),
                                (int) (getHighlightBoundaries().left + getHighlightBoundaries().width()),
                                (int) (getHighlightBoundaries().top + getHighlightBoundaries().height() / 2 + drawableHeight / 2));

                    } else {
                        // This fires only for gravity values other than CENTER and RIGHT,
                        // including null.
                        throw new NotYetImplementedException("Gravity not supported");
                    }
                    drawable.setAlpha(paint.getAlpha());
                    drawable.draw(canvas);
                }
                if (mText != null) {
                    ICanvas canvasL = new AndroidCanvas(canvas);
                    int l = (int) getHighlightBoundaries().left;
                    // The text area starts under the drawable's bottom bound. This relies on the
                    // drawable being non-null, even though the null check above lets drawing go on
                    // without it.
                    int t = drawable.getBounds().bottom;
                    int width = (int) getHighlightBoundaries().right - l;
                    int height = (int) getHighlightBoundaries().bottom - t;
                    AndroidPaint paint1 = new AndroidPaint();
                    paint1.setAntiAlias(true);
                    paint1.setDither(true);
                    paint1.setFilterBitmap(true);

                    String[] words = mText.split(" ");
                    // This allows three words per line. For example, 7 words give ceil(7/3)=3
                    // lines of 3, 3 and 1.
                    String[] lines = new String[(int) Math.ceil(words.length / 3.0)];
                    paint1.setColor(Color.WHITE);
                    paint1.setAlpha(paint.getAlpha());
                    float initialTextSize = UIProperties.dipToPix(14);
                    {
                        int currentLine = 0;
                        int countPerLine = 0;
                        for (String s : words) {
                            // Once a line holds three words, the next word starts a new line, so
                            // line index never passes lines.length-1.
                            if (countPerLine >= 3) {
                                currentLine++;
                                countPerLine = 0;
                            }
                            if (lines[currentLine] == null) {
                                lines[currentLine] = s;
                            } else {
                                lines[currentLine] = lines[currentLine] + " " + s;
                            }
                            countPerLine++;
                        }
                    }

                    drawTextIntoBoundaries(canvasL, l, t, width, height, paint1, lines, initialTextSize, shrinkTextIfNotFitting);
                }
            }
        });

        return this;
    }

    /**
     * By default the text shrinks to fit the width.
     */
    public static void drawTextIntoBoundaries(ICanvas canvas, int l, int t, int width, int height, IPaint paint1, String[] text, float initialTextSize) {
        drawTextIntoBoundaries(canvas, l, t, width, height, paint1, text, initialTextSize, true);
    }

    public static void drawTextIntoBoundaries(ICanvas canvas, int l, int t, int width, int height, IPaint paint1, String[] text, float initialTextSize, boolean shrinkTextIfNotFitting) {
        setTextSize(text, width, paint1, initialTextSize, shrinkTextIfNotFitting);
        // One line is centered in the box, with the baseline moved down by half the text size as a
        // rough vertical center.
        if (text.length == 1) {
            int x1 = (int) (l + width / 2 - paint1.measureText(text[0]) / 2.0f);
            int origin_y = (int) (t + height / 2 + paint1.getTextSize() / 2.0f);
            canvas.drawText(text[0], x1, origin_y, paint1);
        } else if (text.length > 1) {
            // The lines are spaced 2*offset apart, starting so that the block is centered around
            // the middle of the box.
            int offset = getOffset(height, text, paint1);
            int origin_y = (int) (t + height / 2 - (text.length - 1) * offset + paint1.getTextSize() / 2.0f);


            for (String s : text) {
                int x2 = (int) (width / 2 + l - paint1.measureText(s) / 2.0f);
                canvas.drawText(s, x2, origin_y, paint1);
                origin_y += offset * 2;
            }
        }
    }

    /**
     * This shrinks in steps of 1dp until each line fits the width. A line that still can't fit at
     * tiny sizes, or a width of 0 or less, keeps this loop shrinking forever.
     */
    private static void setTextSize(String[] text, int width, IPaint paint, float initialSize, boolean shrinkTextIfNotFitting) {
        paint.setTextSize(initialSize);
        if (shrinkTextIfNotFitting) {
            for (String s : text) {
                while (width - paint.measureText(s) < 0) {
                    initialSize -= UIProperties.dipToPix(1);
                    paint.setTextSize(initialSize);
                }
            }
        }
    }

    /**
     * This starts at 10dp, after a 1dp decrease from 11dp, and decreases until the last baseline
     * (relative to the box) fits within height. The offset can go to 0 and below if the height is
     * too small.
     */
    private static int getOffset(int height, String[] text, IPaint paint) {
        int offset = UIProperties.dipToPix(11);

        while (true) {
            offset -= UIProperties.dipToPix(1);

            int origin_y = (int) (height / 2 - (text.length - 1) * offset + paint.getTextSize() / 2.0f);

            // This loop adds 2*offset for each line and does not use the string.
            for (String s : text) {
                origin_y += offset * 2;
            }
            if (origin_y <= height) {
                break;
            }
        }

        return offset;
    }

    /**
     * Adds a new help page, that will highlight the boundaries of a view.
     */
    public DynamicHelpBuilder addPageWithViewBoundariesAsRect(int helpTextRes, final View viewToBeHighlighted) {
        // With a null view, this falls back to a rect page with a null rect, which fails with a
        // null dereference once the bounds are read.
        if (viewToBeHighlighted != null) {
            mPages.add(new DynamicHelpPageDefinition(helpTextRes) {

                @Override
                public RectF getHighlightBoundaries() {
                    // The screen position is read on each call, so the highlight follows the view
                    // if it moves or is laid out later.
                    int[] location = new int[2];
                    viewToBeHighlighted.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];
                    int width = viewToBeHighlighted.getWidth();
                    int height = viewToBeHighlighted.getHeight();

                    return new RectF(x, y, x + width, y + height);
                }

                @Override
                public void drawHighlight(Canvas canvas, Paint paint) {

                    RectF field = getHighlightBoundaries();

                    canvas.drawRect(field, paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    RectF area = new RectF(field);
                    area.left += UIProperties.dipToPix(2.0f);
                    area.right -= UIProperties.dipToPix(2.0f);
                    area.top += UIProperties.dipToPix(2.0f);
                    area.bottom -= UIProperties.dipToPix(2.0f);
                    canvas.drawRect(area, paint);
                }
            });
            return this;
        }

        return addPageAsRect(helpTextRes, null);
    }

    /**
     * Specifies if an arrow should be displayed within the generated help. Enable this if you have a good place for it.
     * You should have a highlight area if you want to show an arrow.
     */
    public DynamicHelpBuilder setDrawArrow(boolean drawArrow) {
        this.mDrawArrow = drawArrow;
        return this;
    }

    /**
     * Specifies if an info view should be shown within the generated help.
     */
    public DynamicHelpBuilder setShowInfoView(boolean showInfoView) {
        this.mShowInfoView = showInfoView;
        return this;
    }

    /**
     * Sets how many new pages should be shown at once when the user clicks the next button of help. This method is
     * useful if you have multiple pages to show that only describe similar things in different areas.
     *
     * @param pageCount How many pages should be shown on one help page.
     * @return The help builder for chaining.
     */
    public DynamicHelpBuilder setShownPagesCount(int pageCount) {
        this.mShownPagesCount = pageCount;
        return this;
    }

    /**
     * Adds an extra view to the help view.
     */
    public DynamicHelpBuilder addExtraView(View view) {
        this.mExtraViews.add(view);
        return this;
    }

    /**
     * Creates a DynamicHelp object based on the current configuration. Must be called after adding pages.
     *
     * @throws IllegalStateException if no pages were added
     */
    public IDynamicHelp build() {
        if (mPages.size() == 0)
            throw new IllegalStateException("There is no content to build!");
        DynamicHelp dynamicHelp = new DynamicHelp(mContext, mPages, mDrawArrow, mShowInfoView, mExtraViews, mShownPagesCount);
        return dynamicHelp;
    }

    /**
     * Checks whether or not the helpbuilder has any content.
     */
    public boolean hasContent() {
        return mPages.size() > 0;
    }
}
