/*
 * Builds the editor's text-formatting menu bar as a scrolling column of rows: alignment buttons, a
 * font family spinner, bold and italic toggles, a font size spinner, a text colour button and an
 * area background colour button. onShow binds the selected area's AreaHtml and an
 * IHtmlTextEditorPPM for it, and every control reads and writes the text through those two shared
 * fields. Each control overrides invalidate() as its refresh hook, so invalidateRecursive resyncs
 * all of them from the editor state. Edits go through updateHtmlArea, and onHide turns the last
 * recorded action into one undo snapshot before clearing the shared fields.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.brilaro.wdg.FontFamily;
import com.brilaro.wdg.FontManager;
import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.ITypeface;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.utils.BitmapFactoryCompat;
import de.brilaro.android.views.colorpicker.ViewColorPicker;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.views.colorpicker.ViewColorTable;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.resources.CWColor;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.core.collections.Collections;
import de.brilaro.html.Alignment;
import de.brilaro.html.BlockElement;
import de.brilaro.html.Unit;
import de.brilaro.wdg.android.AndroidGraphics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * Owns the shared editing state for all nested controls. The nested classes are inner classes, so
 * they read mSelectedArea, mHtmlEditor and mAllFontsEnabled directly. Most click handlers return
 * early while mSelectedArea is null, and most invalidate overrides return early while mHtmlEditor
 * is null. Controls must therefore only act between onShow and onHide.
 */
public class ViewMenuFontSettings extends ViewMenuBar {

    /**
     * Editor screen that supplies the selected area, the project engine controller, the recent
     * colour controllers and the dialog context.
     */
    UIS_Editor mEditor;
    FontSettingsView mContentView;
    /**
     * Set in onShow and cleared in onHide; null means the bar is hidden and the controls ignore
     * clicks.
     */
    AreaHtml mSelectedArea;
    /**
     * Text editor for mSelectedArea, created in onShow. Its getters return lists, and the controls
     * use only the first entry of each.
     */
    IHtmlTextEditorPPM mHtmlEditor;
    /**
     * Kind of the most recent edit since the bar was shown. Each updateHtmlArea call overwrites
     * it, so several edits in one showing produce one snapshot tagged with the latest kind; null
     * means nothing changed.
     */
    HistoryAction mLastAction;

    /**
     * When true, the refinement whitelist and the refinement minimum text size are bypassed, so
     * the full font list and MIN_SIZE apply even to refined areas.
     */
    boolean mAllFontsEnabled;

    public ViewMenuFontSettings(UIS_Editor editor) {
        super(editor.getContext());
        this.mEditor = editor;

        mContentView = new FontSettingsView(getContext());
        // Read once at construction from the configuration module; later configuration changes are
        // not picked up by this instance.
        mAllFontsEnabled = UIController.getInstance(getContext()).getCEWE().getModule(CWMConfiguration.class).getPhotoworldConfiguration().isRefinementFontTestEnabled();
        addView(mContentView);

    }

    @Override
    protected void onHide() {
        // One undo snapshot per showing, dispatched only if some control changed the text; the
        // field is reset so a second onHide does not repeat it.
        if (mLastAction != null) {
            mEditor.getPrjEngineCtrl().dispatchUndoSnapshot(mLastAction);
            mLastAction = null;
        }
        // Dropping both references makes the controls' null checks stop further edits after the
        // bar is hidden.
        mSelectedArea = null;
        mHtmlEditor = null;

    }

    /**
     * Depth-first walk that calls invalidate() on every descendant and then on the view itself.
     * Because the controls override invalidate() to pull fresh values from mHtmlEditor, this walk
     * is what resyncs the whole bar.
     */
    void invalidateRecursive(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++)
                invalidateRecursive(g.getChildAt(i));
        }
        v.invalidate();
    }

    @Override
    protected void onShow() {
        //get selected Area, or fail
        mSelectedArea = ((Area) mEditor.getPrjEngineCtrl().getSelArea()).getAbstraction(AreaHtml.class);
        // Must run after mSelectedArea is set, since the text editor is created for that exact
        // area.
        mHtmlEditor = IHtmlTextEditorPPM.editHTML(mSelectedArea);

        // Defers the refresh to a later pass of the UI thread's message queue instead of running
        // it inside onShow.
        post(() -> {
            invalidateRecursive(ViewMenuFontSettings.this);
        });
    }

    /**
     * Common commit path for every control. It invalidates the text editor and the engine renderer
     * so the page redraws, records the action kind for the undo snapshot taken in onHide, and
     * resyncs all controls so dependent states such as enabled style buttons follow the change.
     */
    protected void updateHtmlArea(HistoryAction actionTaken) {
        mHtmlEditor.invalidate();
        mEditor.getPrjEngineCtrl().getEngineRender().invalidate();
        mLastAction = actionTaken;
        invalidateRecursive(ViewMenuFontSettings.this);
    }

    /**
     * Thin dark grey bar. Callers size it 1 pixel wide and 16dp tall, so it divides neighbouring
     * controls inside a horizontal row.
     */
    static class HorizontalSeparator extends View {
        public HorizontalSeparator(Context context) {
            super(context);
            setBackgroundColor(Color.DKGRAY);
        }
    }


    /**
     * Vertical scroll container holding three rows: alignment, font family, and the row with style
     * toggles, size, text colour and background colour. Rows are added through the overridden
     * addView, so they stack in mLayout.
     */
    class FontSettingsView extends ScrollView {

        LinearLayout mLayout;
        /**
         * Opaque highlight colour used for active style toggles and for the background of selected
         * alignment icons.
         */
        private int SELECTION_COLOR = 0xFF33B5E5;

        public FontSettingsView(Context context) {
            super(context);

            mLayout = new LinearLayout(context);
            mLayout.setOrientation(LinearLayout.VERTICAL);

            // Calls the superclass directly because this class's own addView forwards to mLayout;
            // mLayout is the single direct child of the ScrollView.
            super.addView(mLayout);

            ViewMenuFontSettings.this.addView(this);

            {
                // Alignment row; the bottom padding separates it from the font row below.
                int padding = UIProperties.GetPadding();
                //first line // alignment buttons
                LinearLayout line = new LinearLayout(context);
                line.setOrientation(LinearLayout.HORIZONTAL);
                addView(line);
                {
                    View view = new TextAlignmentSettings(context);
                    view.setPadding(padding, 0, padding, padding);
                    line.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }

            //font settings line
            {
                // Font family row with a fixed 40dp height, its spinner stretched to the full
                // width.
                int height = UIProperties.dipToPix(40);
                LinearLayout line = new LinearLayout(context);
                line.setOrientation(LinearLayout.HORIZONTAL);
                addView(line);

                {
                    View view = new FontSettings(context);
                    line.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                }
            }

            //font format line
            {
                int padding = UIProperties.GetPadding();
                LinearLayout line = new LinearLayout(context);
                line.setOrientation(LinearLayout.HORIZONTAL);
                addView(line);
                {
                    // Shared 32dp height for the controls of this row; the colour buttons use it
                    // to make square swatches.
                    int height = UIProperties.dipToPix(32);

                    {
                        View view = new TextFormatSettings(context);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
                        params.gravity = Gravity.CENTER_VERTICAL;
                        line.addView(view, params);
                    }

                    {
                        {
                            View view2 = new HorizontalSeparator(context);
                            // Separator is 1 pixel wide and 16dp tall, vertically centred between
                            // controls.
                            LinearLayout.LayoutParams hparams2 = new LinearLayout.LayoutParams(1, UIProperties.dipToPix(16));
                            hparams2.gravity = Gravity.CENTER_VERTICAL;
                            line.addView(view2, hparams2);
                        }

                        View view = new FontSizeSettings(context);
                        // Size spinner gets a fixed 64dp width.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIProperties.dipToPix(64), ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER_VERTICAL;
                        line.addView(view, params);
                    }


                    {
                        {
                            View view2 = new HorizontalSeparator(context);
                            LinearLayout.LayoutParams hparams2 = new LinearLayout.LayoutParams(1, UIProperties.dipToPix(16));
                            hparams2.gravity = Gravity.CENTER_VERTICAL;
                            line.addView(view2, hparams2);
                        }

                        View view = new TextColorSettings(context);
                        view.setPadding(padding, 0, padding, 0);
                        // Width is the square swatch plus the horizontal padding on both sides,
                        // rounded. For example, padding 10px and height 64px give (int) (20 + 64 +
                        // 0.5) = 84px.
                        LinearLayout.LayoutParams colorParams = new LinearLayout.LayoutParams((int) (padding * 2 + height + 0.5f), height);
                        colorParams.gravity = Gravity.CENTER_VERTICAL;
                        line.addView(view, colorParams);
                    }
                    {
                        // Background colour swatch is a plain height by height square with no
                        // padding.
                        View view = new BackgroundColorPickView(getContext());
                        view.setPadding(0, 0, 0, 0);

                        LinearLayout.LayoutParams colorParams = new LinearLayout.LayoutParams(height, height);
                        colorParams.gravity = Gravity.CENTER_VERTICAL;
                        line.addView(view, colorParams);
                    }

                }
            }

        }

        /**
         * Redirects plain addView calls to the inner vertical layout so rows stack instead of
         * replacing the ScrollView's child.
         */
        @Override
        public void addView(View child) {
            mLayout.addView(child);
        }

        /**
         * Decides whether one typeface can render a style flag. BOLD needs a weight at or above
         * semibold, ITALIC needs an italic style, UNDERLINED is reported true for any typeface,
         * and every other flag is false.
         */
        public boolean fontHasFlag(ITypeface f, IHtmlTextEditorPPM.StyleFlags s) {
            switch (s) {
                case BOLD:
                    if (f.getFontStyle().getWeight().getValue() >= FontStyle.Weight.SEMIBOLD_WEIGHT.getValue())
                        return true;
                    break;
                case ITALIC:
                    if (f.getFontStyle().isItalic())
                        return true;
                    break;
                case UNDERLINED:
                    return true;
            }
            return false;
        }

        /**
         * Reports whether the selection's current font family has a typeface rendering flag while
         * also rendering every flag in flags. Example: flags {BOLD} and flag ITALIC succeed only
         * if the family holds a bold italic typeface. With null flags the flag is tested alone.
         * Returns false when the selection has no font type.
         */
        public boolean flagSupported(EnumSet<IHtmlTextEditorPPM.StyleFlags> flags, IHtmlTextEditorPPM.StyleFlags flag) {
            List<ITypeface> fonttypes = mHtmlEditor.getFonttypes(AndroidGraphics.getInstance().getFontManager());

            if (!fonttypes.isEmpty()) {
                {
                    // Only the first font type of the selection is used; its family name is looked
                    // up again in the font manager to get all sibling typefaces.
                    FontFamily family = AndroidGraphics.getInstance().getFontManager().getFontFamily(fonttypes.get(0).getFamilyName());
                    for (ITypeface f : family.getTypefaces()) {
                        // skip typefaces that lack one of the already selected flags
                        if (flags != null && Collections.any(flags, a -> !fontHasFlag(f, a)))
                            continue;

                        // Reached only by typefaces that already satisfy all of flags.
                        if (fontHasFlag(f, flag))
                            return true;
                    }
                }

            }
            return false;
        }


        /**
         * Keeps only the flags the current family can render on its own, passing null so each flag
         * is tested independently. Used after a font change so styles the new family lacks are
         * dropped.
         */
        EnumSet<IHtmlTextEditorPPM.StyleFlags> filterFlags(EnumSet<IHtmlTextEditorPPM.StyleFlags> flags) {
            EnumSet<IHtmlTextEditorPPM.StyleFlags> newFlags = EnumSet.noneOf(IHtmlTextEditorPPM.StyleFlags.class);
            for (IHtmlTextEditorPPM.StyleFlags a : flags) {
                if (flagSupported(null, a)) {
                    newFlags.add(a);
                }
            }
            return newFlags;
        }


        /**
         * Square button showing and editing the area's background colour. It displays the colour
         * as its own background (or a checkerboard when transparent), overlays a fill icon tinted
         * for contrast, and opens a colour table dialog on click.
         */
        class BackgroundColorPickView extends AppCompatImageView {

            /**
             * Area the swatch was last refreshed for; compared by reference in invalidate so
             * switching areas forces a refresh even with an equal colour.
             */
            Object oldArea;
            /**
             * Cached background colour last shown; 0 is fully transparent.
             */
            int bgColor = 0;
            Paint outlinePaint;
            Bitmap originalIcon;

            public BackgroundColorPickView(Context context) {
                super(context);
                outlinePaint = new Paint();
                outlinePaint.setColor(Color.WHITE);
                outlinePaint.setStyle(Paint.Style.STROKE);
                outlinePaint.setStrokeWidth(2);

                // White source icon that setIcon recolours on each refresh; it is never modified
                // itself.
                originalIcon = BitmapFactoryCompat.decodeResource(context, R.drawable.ic_format_color_fill_white_48dp);
                setScaleType(ScaleType.FIT_CENTER);

                // Loaded once per button from the resources module and passed to every colour
                // table dialog.
                final List cwColors = mEditor.getController().getCEWE().getModule(CWMResources.class).getFactory().getBackgroundProvider().getMultiColorBackgrounds();

                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mSelectedArea == null) {
                            return;
                        }

                        // Table opens preselected with the currently shown colour and lists the
                        // recent background colours.
                        final ViewColorTable table = new ViewColorTable(mEditor.getController(), bgColor, cwColors, mEditor.getRecentBackgroundColorController());

                        Dlg.buildContent(mEditor.getContext())
                                .setContent(table)
                                .disableScrollView()
                                .setSizeSpec(DialogBuilderContent.SizeSpecDlg.contentMaxWidthHeight(UIProperties.dipToPix(600), UIProperties.dipToPix(600)))
                                .setTitle(R.string.pb_choose_color)
                                .addButton(TextRes.from(R.string.no_background), new de.brilaro.android.core.ui.dialogs.OnClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        // Zero is transparent, which invalidate then shows as the
                                        // checkerboard.
                                        setBgColor(0);
                                        dialog.dismiss();
                                    }
                                })
                                .addButtonOk(dialog -> {
                                    // The chosen colour goes into both recent-colour lists, so it
                                    // also appears in the text colour picker.
                                    CWColor color = table.getColor();
                                    setBgColor(color.getColor());
                                    mEditor.getRecentColorController().addColor(color.getColor());
                                    mEditor.getRecentBackgroundColorController().addColor(color.getColor());
                                    dialog.dismiss();
                                })
                                .create().show();
                    }
                });
            }

            /**
             * Writes straight to the area rather than through the text editor, then commits with
             * COLOR_CHANGED so onHide snapshots it.
             */
            public void setBgColor(int color) {
                mSelectedArea.setBackgroundColor(color);
                updateHtmlArea(HistoryAction.COLOR_CHANGED);
            }

            protected void setIcon() {
                // dark icon on bright or transparent backgrounds, white icon otherwise
                float factor;
                // Sum of squared channels scaled by 65536, ranging 0 to about 2.98. White gives 3
                // × 65025 / 65536 ≈ 2.98, above 1.5, so the icon turns black; pure red gives ≈
                // 0.99 and keeps the white icon; yellow gives ≈ 1.98 and turns black.
                float brightness = (Color.red(bgColor) * Color.red(bgColor) + Color.green(bgColor) * Color.green(bgColor) + Color.blue(bgColor) * Color.blue(bgColor)) / 65536f;
                if (brightness > 1.5) {
                    factor = 0;
                } else {
                    factor = 1;
                }
                // A transparent background shows the light checkerboard, so the dark icon is used
                // regardless of the colour channels.
                if (Color.alpha(bgColor) == 0) {
                    factor = 0;
                }

                Bitmap icon = Bitmap.createBitmap(originalIcon.getWidth(), originalIcon.getHeight(), Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(icon);
                Paint paint = new Paint();
                // Scales the RGB channels by factor and keeps alpha: factor 0 turns the white icon
                // black with its shape intact, factor 1 leaves it white.
                paint.setColorFilter(new ColorMatrixColorFilter(new float[]{
                        factor, 0, 0, 0, 0,
                        0, factor, 0, 0, 0,
                        0, 0, factor, 0, 0,
                        0, 0, 0, 1, 0
                }));
                canvas.drawBitmap(originalIcon, 0, 0, paint);
                setImageBitmap(icon);
            }

            @Override
            public void invalidate() {
                // Refresh hook called through invalidateRecursive. It rebuilds the background and
                // icon only when the colour or the area changed.
                if (mHtmlEditor != null && mSelectedArea != null) {
                    int backgroundColor = mSelectedArea.getBackgroundColor();
                    if (backgroundColor != bgColor || oldArea != mSelectedArea) {
                        oldArea = mSelectedArea;
                        bgColor = backgroundColor;
                        // Any non-zero alpha is shown as the colour itself; only fully transparent
                        // colours get the repeating checkerboard tile.
                        if (Color.alpha(bgColor) > 0) {
                            setBackgroundColor(bgColor);
                        } else {
                            BitmapDrawable bd = new BitmapDrawable(BitmapFactoryCompat.decodeResource(getContext(), R.drawable.checkerboard_tile_small));
                            bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                            setBackgroundDrawable(bd);
                        }
                        setIcon();
                    }
                    return;
                }
                // Forgetting the area while nothing is selected makes the next showing refresh
                // even if the same area comes back.
                oldArea = null;
            }

            /**
             * Draws a white 2-pixel outline around the clip bounds on top of the image so light
             * colours stay distinguishable from the bar.
             */
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                Rect clipBounds = canvas.getClipBounds();
                canvas.drawRect(clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.bottom, outlinePaint);
            }
        }


        /**
         * Row of toggle buttons for bold and italic. Clicking flips the flag in the selection's
         * first text style, and invalidate highlights active flags and disables flags the current
         * font family cannot render.
         */
        class TextFormatSettings extends LinearLayout {

            TextFormatFlag[] mFormatFlags;


            public TextFormatSettings(Context context) {
                super(context);

                // Only bold and italic are offered, each with its white icon; the disabled variant
                // is derived from that icon.
                mFormatFlags = new TextFormatFlag[]{
                        new TextFormatFlag(R.drawable.ic_format_bold_white_48dp, IHtmlTextEditorPPM.StyleFlags.BOLD),
                        new TextFormatFlag(R.drawable.ic_format_italic_white_48dp, IHtmlTextEditorPPM.StyleFlags.ITALIC),
                };

                int padding = UIProperties.GetPadding();

                for (final TextFormatFlag flag : mFormatFlags) {
                    ImageView view = new ImageView(getContext());
                    view.setImageBitmap(flag.getBitmapEnabled());
                    view.setPadding(0, 0, padding, 0);
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    flag.setView(view);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mSelectedArea == null)
                                return;

                            // Disabled toggles ignore clicks, so a style the family lacks cannot
                            // be switched on.
                            if (flag.isEnabled())
                                toggleFlag(flag);

                        }
                    });

                    addView(view, new LayoutParams(UIProperties.dipToPix(32), ViewGroup.LayoutParams.MATCH_PARENT));

                }
            }

            /**
             * Flips one flag in the first text style of the selection and writes the whole set
             * back. Returns without change when the editor reports no styles.
             */
            void toggleFlag(TextFormatFlag flag) {
                List<EnumSet<IHtmlTextEditorPPM.StyleFlags>> textStyles = mHtmlEditor.getTextStyles();
                if (textStyles.isEmpty()) {
                    return;
                }


                // The set from getTextStyles is edited in place and then passed to setTextStyle,
                // so any other flags in it are kept.
                EnumSet<IHtmlTextEditorPPM.StyleFlags> stylesFlags = textStyles.get(0);
                if (stylesFlags.contains(flag.getStyleFlag())) {
                    stylesFlags.remove(flag.getStyleFlag());
                } else {
                    stylesFlags.add(flag.getStyleFlag());
                }


                mHtmlEditor.setTextStyle(stylesFlags);
                updateHtmlArea(HistoryAction.FONT_CHANGED);
            }

            /**
             * Refresh hook: reads the first text style, paints active toggles with SELECTION_COLOR
             * and others transparent, and sets each toggle's enabled state. Returns early with no
             * editor or no styles.
             */
            @Override
            public void invalidate() {
                if (mHtmlEditor == null) {
                    return;
                }

                List<EnumSet<IHtmlTextEditorPPM.StyleFlags>> textStyles = mHtmlEditor.getTextStyles();
                if (textStyles.isEmpty()) {
                    return;
                }

                EnumSet<IHtmlTextEditorPPM.StyleFlags> stylesFlags = textStyles.get(0);

                for (final TextFormatFlag flag : mFormatFlags) {

                    if (stylesFlags.contains(flag.flag)) {
                        flag.getView().setBackgroundColor(SELECTION_COLOR);
                    } else {

                        flag.getView().setBackgroundColor(0);
                    }

                    mHtmlEditor.getFonttypes(AndroidGraphics.getInstance().getFontManager());
                    // Passing the active flags means a toggle is enabled only if one typeface has
                    // it together with all active flags. Example: with BOLD on, ITALIC stays
                    // enabled only if a bold italic typeface exists.
                    flag.setEnabled(flagSupported(stylesFlags, flag.getStyleFlag()));

                }

                super.invalidate();
            }


            /**
             * One toggle: its style flag, its ImageView and two icon variants. The view must be
             * attached with setView before setEnabled is called.
             */
            class TextFormatFlag {
                int iconResourceWhite;
                IHtmlTextEditorPPM.StyleFlags flag;
                Bitmap bitmapEnabled, bitmapDisabled;
                ImageView view;
                boolean enabled;

                TextFormatFlag(int iconResourceWhite, IHtmlTextEditorPPM.StyleFlags styleResource) {
                    this.iconResourceWhite = iconResourceWhite;
                    this.flag = styleResource;
                    generateBitmaps();
                }

                int getIconResourceWhite() {
                    return iconResourceWhite;
                }

                Bitmap getBitmapEnabled() {
                    return bitmapEnabled;
                }

                Bitmap getBitmapDisabled() {
                    return bitmapDisabled;
                }

                IHtmlTextEditorPPM.StyleFlags getStyleFlag() {
                    return flag;
                }

                public ImageView getView() {
                    return view;
                }

                public void setView(ImageView view) {
                    this.view = view;
                }

                /**
                 * Swaps the icon variant to match the new state; the flag itself decides click
                 * handling through isEnabled.
                 */
                public void setEnabled(boolean enabled) {
                    this.enabled = enabled;

                    if (enabled) {
                        view.setImageBitmap(getBitmapEnabled());
                    } else {
                        view.setImageBitmap(getBitmapDisabled());
                    }

                }

                boolean isEnabled() {
                    return enabled;
                }

                /**
                 * Decodes the white icon and draws it into a transparent ARGB_4444 bitmap through
                 * a colour matrix to make the disabled variant.
                 */
                void generateBitmaps() {

                    bitmapEnabled = BitmapFactoryCompat.decodeResource(getContext(), iconResourceWhite);
                    bitmapDisabled = Bitmap.createBitmap(this.bitmapEnabled.getWidth(), bitmapEnabled.getHeight(), Bitmap.Config.ARGB_4444);

                    bitmapDisabled.eraseColor(0);

                    // Each RGB channel is multiplied by 0.25 with alpha untouched, so a white
                    // pixel of 255 becomes about 64, a dim grey.
                    final float factor = 0.25f;
                    ColorMatrix cm = new ColorMatrix(new float[]{
                            factor, 0, 0, 0, 0,
                            0, factor, 0, 0, 0,
                            0, 0, factor, 0, 0,
                            0, 0, 0, 1, 0
                    });

                    Canvas canvas = new Canvas(bitmapDisabled);
                    Paint paint = new Paint();

                    paint.setColorFilter(new ColorMatrixColorFilter(cm));

                    canvas.drawBitmap(bitmapEnabled, 0, 0, paint);
                }
            }
        }

        /**
         * Font family spinner. Refined areas show only the whitelisted families unless
         * mAllFontsEnabled; other areas show every family from the font manager. Selecting a
         * family applies its first typeface and drops style flags it cannot render.
         */
        class FontSettings extends LinearLayout {

            /**
             * While true, the selection listener ignores events. It starts true so adapter setup
             * is not treated as a user choice, and invalidate sets it around its programmatic
             * setSelection calls.
             */
            boolean mIgnoreSelection = true;
            Spinner mSpinner;
            FontManager mFontManager;
            /**
             * Whitelisted family names after filtering, title font appended and sorted; built
             * lazily once by fetchWhitelist.
             */
            ArrayList<String> mFontWhitelist;
            /**
             * Cached FontFamily list matching the whitelist; built once by getWhitelistedFonts.
             */
            ArrayList<FontFamily> mWhitelistesFonts;

            public FontSettings(final Context context) {
                super(context);

                setOrientation(LinearLayout.HORIZONTAL);

                mFontManager = AndroidGraphics.getInstance().getFontManager();

                // Spinner is created with a Holo-themed context so its widget styling comes from
                // that theme rather than the app theme.
                mSpinner = new Spinner(new ContextThemeWrapper(context, android.R.style.Theme_Holo));
                addView(mSpinner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                mSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (mIgnoreSelection) {
                            return;
                        }
                        FontFamily familiesAt;
                        // This refinement condition also appears in the adapter and in invalidate;
                        // all copies must agree, or positions will index a different list than the
                        // one displayed.
                        if (mSelectedArea != null && (mSelectedArea.isRefinementEnabled()) && !mAllFontsEnabled) {
                            familiesAt = getWhitelistedFont(position);
                        } else {
                            familiesAt = mFontManager.getFontFamilies().get(position);
                        }
                        // Captured before setFont so the previous styles can be reapplied,
                        // filtered for the new family. Assumes the editor reports at least one
                        // style.
                        EnumSet<IHtmlTextEditorPPM.StyleFlags> selectedFlags = mHtmlEditor.getTextStyles().get(0);

                        // The first typeface of the family is applied; filterFlags then restores
                        // the bold or italic styles the family supports.
                        mHtmlEditor.setFont(familiesAt.getTypefaces().get(0));
                        mHtmlEditor.setTextStyle(filterFlags(selectedFlags));
                        updateHtmlArea(HistoryAction.FONT_CHANGED);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Adapter computing each row on demand from the same list choice as the listener.
                // The observer methods are empty, so the spinner is never told about list changes
                // and asks again only when it redraws.
                mSpinner.setAdapter(new SpinnerAdapter() {
                    TextView getBaseView(int position, View convertView, ViewGroup parent) {
                        TextView v;
                        if (convertView != null) {
                            v = (TextView) convertView;
                        } else {
                            v = new TextView(context);
                        }

                        // Every row shows the family name in white, set in that family's upright
                        // normal-weight typeface, so the list previews each font.
                        v.setTextSize(20);
                        v.setTextColor(Color.WHITE);

                        FontFamily familiesAt;
                        if (mSelectedArea != null && (mSelectedArea.isRefinementEnabled()) && !mAllFontsEnabled) {
                            familiesAt = getWhitelistedFont(position);
                        } else {
                            familiesAt = mFontManager.getFontFamilies().get(position);
                        }
                        v.setText(familiesAt.getName());
                        v.setTypeface(familiesAt.getTypeface(FontStyle.Weight.NORMAL_WEIGHT, FontStyle.Slant.UPRIGHT_SLANT).getDelegate());
                        v.getPaint().setUnderlineText(false);

                        return v;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        TextView v;
                        v = getBaseView(position, convertView, parent);
                        v.setTextSize(28);
                        return v;
                    }

                    // Whitelist size for refined areas, otherwise the number of all font families.
                    public int getCount() {
                        if (mSelectedArea != null && (mSelectedArea.isRefinementEnabled()) && !mAllFontsEnabled) {
                            return getWhitelistedFonts().size();
                        }
                        return mFontManager.getFontFamilies().size();
                    }

                    @Override
                    public Object getItem(int position) {
                        if (mSelectedArea != null && (mSelectedArea.isRefinementEnabled()) && !mAllFontsEnabled) {
                            return getWhitelistedFonts().get(position);
                        }
                        return mFontManager.getFontFamilies().get(position);
                    }

                    // Ids are the positions, reported stable because each list order is fixed once
                    // built.
                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public boolean hasStableIds() {
                        return true;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        return getBaseView(position, convertView, parent);
                    }

                    @Override
                    public int getItemViewType(int position) {
                        return 0;
                    }

                    @Override
                    public int getViewTypeCount() {
                        return 1;
                    }

                    // Reported non-empty regardless of the count.
                    @Override
                    public boolean isEmpty() {
                        return false;
                    }

                    @Override
                    public void registerDataSetObserver(DataSetObserver observer) {

                    }

                    @Override
                    public void unregisterDataSetObserver(DataSetObserver observer) {

                    }
                });


                // Selections from here on come from the user, until invalidate temporarily sets
                // the flag again.
                mIgnoreSelection = false;
            }

            /**
             * Refresh hook: selects the row whose family name matches the selection's first font
             * type, or row 0 when it is not in the list. Selection events are suppressed
             * meanwhile.
             */
            @Override
            public void invalidate() {
                if (mHtmlEditor == null) {
                    return;
                }

                mIgnoreSelection = true;

                List<ITypeface> fonttypes = mHtmlEditor.getFonttypes(mFontManager);
                if (fonttypes.isEmpty()) {
                    return;
                }

                ITypeface type = fonttypes.get(0);
                List<FontFamily> listToParse;
                // Same list choice as the adapter, so the found index matches the displayed row.
                if (mSelectedArea != null && (mSelectedArea.isRefinementEnabled()) && !mAllFontsEnabled) {
                    listToParse = getWhitelistedFonts();
                } else {
                    listToParse = mFontManager.getFontFamilies();
                }
                boolean foundFont = false;
                // Matching is by exact family name string; the first match wins.
                for (int i = 0; i < listToParse.size(); i++) {
                    if (listToParse.get(i).getName().equals(type.getFamilyName())) {
                        mSpinner.setSelection(i);
                        foundFont = true;
                        break;
                    }
                }

                if (!foundFont)
                    mSpinner.setSelection(0);
                mIgnoreSelection = false;

                super.invalidate();
            }

            /**
             * Turns the whitelist names into FontFamily objects, skipping names the font manager
             * cannot resolve. The result is cached, so later changes in fonts or in the title font
             * are not reflected.
             */
            protected List<FontFamily> getWhitelistedFonts() {
                if (mWhitelistesFonts != null) return mWhitelistesFonts;
                fetchWhitelist();
                ArrayList<FontFamily> whitelistedFonts = new ArrayList<FontFamily>();
                for (String whitelistedFontName : mFontWhitelist) {
                    FontFamily fontFamily = mFontManager.getFontFamily(whitelistedFontName);
                    if (fontFamily != null)
                        whitelistedFonts.add(fontFamily);
                }
                mWhitelistesFonts = whitelistedFonts;
                return whitelistedFonts;
            }

            /**
             * Builds the whitelist only once. It starts from the refinement whitelist resource,
             * drops names the font manager does not know, appends the engine's title font when
             * there is one, and sorts the names in natural String order, which is case-sensitive.
             */
            protected void fetchWhitelist() {
                if (mFontWhitelist != null) {
                    return;
                }
                String[] whiteListStringArray = getResources().getStringArray(R.array.refinement_whitelist);
                mFontWhitelist = new ArrayList<String>(Arrays.asList(whiteListStringArray));

                ArrayList<String> impossibleFonts = new ArrayList<String>();
                for (String font : mFontWhitelist) {
                    FontFamily fontFamily = mFontManager.getFontFamily(font);
                    if (fontFamily == null) {
                        impossibleFonts.add(font);
                    }
                }
                mFontWhitelist.removeAll(impossibleFonts);
                // The title font is added without checking it against the font manager.
                String titleFont = mEditor.getPrjEngineCtrl().getEngineEdit().getTitleFont();
                if (titleFont != null) {
                    mFontWhitelist.add(titleFont);
                }

                java.util.Collections.sort(mFontWhitelist);
            }

            /**
             * Indexes the name list directly and resolves the name through the font manager on
             * each call.
             */
            protected FontFamily getWhitelistedFont(int position) {
                fetchWhitelist();
                return mFontManager.getFontFamily(mFontWhitelist.get(position));
            }
        }

        /**
         * Font size spinner in points. Position 0 means automatic size, shown as an icon in the
         * closed spinner and as text in the drop-down. Later positions step by 1 up to
         * BIGGEST_VISIBLE_SIZE and by 10 after that.
         */
        class FontSizeSettings extends LinearLayout {
            /**
             * Smallest selectable size outside refinement; refined areas use the
             * refinement_min_size resource instead, unless mAllFontsEnabled.
             */
            final int MIN_SIZE = 6;
            /**
             * Upper bound used only to size the list through getIndexOfSize.
             */
            final int MAX_SIZE = 999;
            /**
             * Last size reached by single steps, and the largest text size used for drop-down
             * rows.
             */
            final int BIGGEST_VISIBLE_SIZE = 70;
            Spinner mSpinner;
            boolean mIgnoreSelection = true;

            public FontSizeSettings(final Context context) {
                super(context);

                setOrientation(LinearLayout.HORIZONTAL);

                ContextThemeWrapper themeContext = new ContextThemeWrapper(context, android.R.style.Theme_Holo);
                mSpinner = new Spinner(themeContext);
                addView(mSpinner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIProperties.dipToPix(40)));

                mSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (mIgnoreSelection) {
                            return;
                        }
                        if (mSelectedArea == null) {
                            return;
                        }

                        // getTextSizeAt returns -1 for position 0, which setTextSize turns into
                        // automatic sizing.
                        int selectedSize = getTextSizeAt(position);
                        setTextSize(selectedSize);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                mSpinner.setAdapter(new SpinnerAdapter() {
                    TextView getBaseView(int position, View convertView, ViewGroup parent) {
                        TextView v;
                        if (convertView == null) {
                            v = new TextView(context);
                        } else {
                            v = (TextView) convertView;
                        }
                        // -1 is the automatic entry and shows the localized label instead of a
                        // number.
                        if (getTextSizeAt(position) == -1) {
                            v.setText(getResources().getString(R.string.pb_text_size_automatic));
                        } else {
                            v.setText("" + getTextSizeAt(position));
                        }
                        v.setTextColor(Color.WHITE);
                        v.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                        return v;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        // Position 0 never reuses convertView and always builds a fresh TextView.
                        if (position == 0) convertView = null;
                        TextView v;
                        v = getBaseView(position, convertView, parent);
                        // Each numeric row previews its own size, capped at BIGGEST_VISIBLE_SIZE
                        // so large sizes don't overflow; the automatic label uses 17.
                        if(getTextSizeAt(position)==-1)
                            v.setTextSize(17);
                        else
                            v.setTextSize(Math.min(BIGGEST_VISIBLE_SIZE, getTextSizeAt(position)));
                        v.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        v.setMinimumWidth(UIProperties.dipToPix(128));
                        v.setMaxWidth(UIProperties.dipToPix(128));
                        v.setMinHeight(UIProperties.dipToPix(24));
                        return v;
                    }

                    @Override
                    public int getCount() {
                        // With MIN_SIZE 6, getIndexOfSize(999) is (929 / 10) + 65 = 92 + 65 = 157,
                        // so the list has 159 positions.
                        return getIndexOfSize(MAX_SIZE) + 2;
                    }

                    @Override
                    public Object getItem(int position) {
                        return null;
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public boolean hasStableIds() {
                        return true;
                    }

                    // The closed spinner shows the size number for numeric entries and a
                    // format-size icon for the automatic entry.
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (position > 0) {
                            TextView v = getBaseView(position, convertView, parent);
                            v.setTextSize(20);
                            v.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            return v;
                        }

                        AppCompatImageView imageView = new AppCompatImageView(context);
                        imageView.setImageResource(R.drawable.baseline_format_size_white_24);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        imageView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIProperties.dipToPix(24)));
                        return imageView;
                    }

                    @Override
                    public int getItemViewType(int position) {
                        if (position == 0)
                            return 1;
                        else
                            return 0;
                    }

                    @Override
                    public int getViewTypeCount() {
                        return 1;
                    }

                    @Override
                    public boolean isEmpty() {
                        return false;
                    }

                    @Override
                    public void registerDataSetObserver(DataSetObserver observer) {

                    }

                    @Override
                    public void unregisterDataSetObserver(DataSetObserver observer) {

                    }
                });


                mIgnoreSelection = false;
            }

            /**
             * Maps a position to a point size. With min size 6 the offset is 5 and stepCount is
             * 65: index 1 gives 6, index 65 gives 70, index 66 gives 70 + 1 × 10 = 80, and index
             * 157 gives 990.
             */
            protected int getTextSizeAt(int index) {
                if (index == 0) return -1;

                // The offset is one less than the minimum because position 0 is taken by the
                // automatic entry.
                int offset = getMinSize() - 1; //since the index 0 is not the min size
                int stepCount = BIGGEST_VISIBLE_SIZE - offset;

                if (index > stepCount) {
                    return BIGGEST_VISIBLE_SIZE + (index - stepCount) * 10;
                }

                return index + offset;
            }

            /**
             * Depends on the current selection, so the list shifts when a refined area is
             * selected.
             */
            protected int getMinSize() {
                int minSize = MIN_SIZE;
                if (mSelectedArea != null && mSelectedArea.isRefinementEnabled() && !mAllFontsEnabled)
                    minSize = getResources().getInteger(R.integer.refinement_min_size);
                return minSize;
            }

            /**
             * Inverse of getTextSizeAt. Sizes above BIGGEST_VISIBLE_SIZE round down to the 10-step
             * below them, so 75 gives (5 / 10) + 65 = 65, the position of 70. Sizes at or below
             * the offset clamp to 0, the automatic entry.
             */
            protected int getIndexOfSize(int size) {
                if (size == -1) return 0;
                int offset = getMinSize() - 1; //since the index 0 is not the min size
                if (size > BIGGEST_VISIBLE_SIZE)
                    return ((size - BIGGEST_VISIBLE_SIZE) / 10) + getIndexOfSize(BIGGEST_VISIBLE_SIZE);
                return Math.max(size - offset, 0);
            }

            /**
             * Automatic size only switches the area's flag; an explicit size also switches it off
             * before setting the size in points. Both paths commit as FONT_CHANGED.
             */
            void setTextSize(int size) {
                if (size == -1) {
                    mSelectedArea.setAutomaticallyManagedTextSize(true);
                } else {
                    mSelectedArea.setAutomaticallyManagedTextSize(false);
                    mHtmlEditor.setTextSize(size, Unit.POINT);
                }
                updateHtmlArea(HistoryAction.FONT_CHANGED);
            }

            /**
             * Refresh hook: selects position 0 for automatic sizing, otherwise the position for
             * the editor's current point size, with selection events suppressed.
             */
            @Override
            public void invalidate() {

                if (mHtmlEditor == null) {
                    return;
                }
                mIgnoreSelection = true;

                if (mSelectedArea.isAutomaticallyManagedTextSize()) {
                    mSpinner.setSelection(0);
                } else {
                    // The point size is truncated, so 12.7 pt becomes 12, which with offset 5
                    // selects position 7.
                    int height = (int) mHtmlEditor.getTextSize(Unit.POINT);
                    int index = getIndexOfSize(height);
                    mSpinner.setSelection(index);
                }

                mIgnoreSelection = false;

                super.invalidate();
            }


        }

        /**
         * Text colour button showing the first colour of the selection as a coloured letter.
         * Clicking opens a colour picker, and the button is hidden for refinement types other than
         * none and digital embossing.
         */
        class TextColorSettings extends RelativeLayout {

            ColorPickView mButton;

            public TextColorSettings(final Context context) {
                super(context);

                mButton = new ColorPickView(context);
                addView(mButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                mButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mSelectedArea == null) {
                            return;
                        }

                        // The picker starts from the selection's first colour.
                        int currentColor = (int) mHtmlEditor.getFirstColor();

                        // The picker is seeded with the recent text colours and an opaque black
                        // value.
                        final ViewColorPicker picker = new ViewColorPicker(getContext(), mEditor.getRecentColorController(), currentColor, 0xFF_00_00_00, false);

                        Dlg.buildContent(getContext())
                                .setSizeSpec(DialogBuilderContent.SizeSpecDlg.contentMaxHeight(UIProperties.dipToPix(500)))
                                .setTitle(R.string.dlg_edit_font_color)
                                .addButtonCancel(dialog -> dialog.dismiss())
                                .addButtonOk(dialog -> {
                                    // The picked colour is stored in the recent colours before it
                                    // is applied.
                                    int color = picker.getCurrentColor();
                                    mEditor.getRecentColorController().addColor(color);
                                    setColor(color);
                                    dialog.dismiss();
                                })
                                .setContent(picker)
                                .disableScrollView()
                                .create().show();
                    }
                });
            }

            /**
             * Applies the colour through the text editor and commits it as COLOR_CHANGED.
             */
            void setColor(int color) {
                mHtmlEditor.setColor(color);
                updateHtmlArea(HistoryAction.COLOR_CHANGED);
            }

            /**
             * Refresh hook: shows the first colour of the selection and sets the button's
             * visibility from the document's refinement type. Returns early with no editor or no
             * colours.
             */
            @Override
            public void invalidate() {
                if (mHtmlEditor == null) {
                    return;
                }

                List<Integer> colors = mHtmlEditor.getColors();
                if (colors.isEmpty()) {
                    return;
                }

                mButton.setColor(colors.get(0));

                // Areas without refinement count as NONE; only refined areas look up the type from
                // their parent document.
                RefinementType refinementType = RefinementType.NONE;
                if (mSelectedArea.isRefinementEnabled()) {
                    refinementType = UtilProject.getRefinementType(mSelectedArea.getArea().getParentDocument());
                }
                // INVISIBLE rather than GONE keeps the button's space, so the background button
                // does not shift.
                switch (refinementType) {
                    case DIGITAL_EMBOSSING:
                    case NONE:
                        setVisibility(VISIBLE);
                        break;
                    default:
                        setVisibility(INVISIBLE);
                }

                super.invalidate();
            }


            /**
             * Draws a bold letter "A" in the current text colour over a checkerboard background
             * with a white outline. Checkerboard shows where the colour is transparent.
             */
            class ColorPickView extends AppCompatTextView {

                Paint outlinePaint;

                /**
                 * Colour drawn for the letter; starts as opaque black until invalidate supplies
                 * the selection's colour.
                 */
                int color = 0xFF000000;

                public ColorPickView(Context context) {
                    super(context);
                    outlinePaint = new Paint();
                    outlinePaint.setColor(Color.WHITE);
                    outlinePaint.setStyle(Paint.Style.STROKE);
                    outlinePaint.setStrokeWidth(2);

                    BitmapDrawable bd = new BitmapDrawable(BitmapFactoryCompat.decodeResource(getContext(), R.drawable.checkerboard_tile_small));
                    bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    setBackgroundDrawable(bd);

                    //text color picker
                    setGravity(14);
                    setText("A");
                    setTextSize(UIProperties.dipToPix(24));
                    getPaint().setFakeBoldText(true);
                }

                /**
                 * Stores the colour only; the next onDraw applies it.
                 */
                void setColor(int color) {
                    this.color = color;
                }

                /**
                 * Does not call super.onDraw, so the TextView's own text drawing is replaced by
                 * the manual letter and outline below.
                 */
                @Override
                protected void onDraw(Canvas canvas) {
                    super.setTextColor(color);

                    Rect clipBounds = canvas.getClipBounds();

                    Rect rect = new Rect();
                    getPaint().setColor(color);
                    getPaint().getTextBounds("A", 0, 1, rect);

                    // Centres the glyph's measured bounds rather than its baseline. For bounds
                    // left 2 and width 20, x is centreX − 12, so the ink spans centreX − 10 to
                    // centreX + 10; y uses bottom and height the same way.
                    canvas.drawText("A", clipBounds.centerX() - rect.left - rect.width() / 2, clipBounds.centerY() - rect.bottom + rect.height() / 2, getPaint());
                    canvas.drawRect(clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.bottom, outlinePaint);
                }
            }
        }

        /**
         * Row of alignment buttons: three choose a column (left, centre, right) and three choose a
         * row (top, middle, bottom). A click combines the chosen part with the current alignment's
         * other axis into one of nine layout modes.
         */
        class TextAlignmentSettings extends HorizontalScrollView {

            LinearLayout mLayout;

            AlignmentOption[] mAlignments;
            /**
             * Nine modes stored row by row, so index = column + 3 × row. For example CENTER is at
             * 1 + 3 × 1 = 4.
             */
            BlockElement.InlineElementLayouter.Mode[] alignmentMatrix = {
                    BlockElement.InlineElementLayouter.Mode.TOP_LEFT, BlockElement.InlineElementLayouter.Mode.TOP, BlockElement.InlineElementLayouter.Mode.TOP_RIGHT,
                    BlockElement.InlineElementLayouter.Mode.LEFT, BlockElement.InlineElementLayouter.Mode.CENTER, BlockElement.InlineElementLayouter.Mode.RIGHT,
                    BlockElement.InlineElementLayouter.Mode.BOTTOM_LEFT, BlockElement.InlineElementLayouter.Mode.BOTTOM, BlockElement.InlineElementLayouter.Mode.BOTTOM_RIGHT
            };

            public TextAlignmentSettings(final Context context) {
                super(context);

                mLayout = new LinearLayout(context);
                mLayout.setOrientation(LinearLayout.HORIZONTAL);
                addView(mLayout);

                // Each option holds (column, row); -2 marks the axis the button leaves unchanged.
                // The null entry marks where a separator goes between the column and row groups.
                mAlignments = new AlignmentOption[]{
                        new AlignmentOption(getContext(), R.drawable.uis_editor_alignment_left, 0, -2),
                        new AlignmentOption(getContext(), R.drawable.uis_editor_alignment_center, 1, -2),
                        new AlignmentOption(getContext(), R.drawable.uis_editor_alignment_right, 2, -2),

                        null,

                        new AlignmentOption(getContext(), R.drawable.uis_editor_alignment_top, -2, 0),
                        new AlignmentOption(getContext(), R.drawable.uis_editor_alignment_vcenter, -2, 1),
                        new AlignmentOption(getContext(), R.drawable.uis_editor_alignment_bottom, -2, 2)};

                // Set by a null entry so the next icon gets extra left padding and width after the
                // separator.
                boolean separator = false;
                for (AlignmentOption alignment : mAlignments) {

                    if (alignment == null) {
                        separator = true;

                        View horizontalSep = new HorizontalSeparator(context);
                        LinearLayout.LayoutParams hparams = new LinearLayout.LayoutParams(UIProperties.dipToPix(1), UIProperties.dipToPix(16));
                        hparams.gravity = Gravity.CENTER_VERTICAL;
                        mLayout.addView(horizontalSep, hparams);
                        horizontalSep.setPadding(0, 0, UIProperties.GetPadding(), 0);

                    } else {
                        boolean lastIcon;
                        lastIcon = alignment == mAlignments[mAlignments.length - 1];

                        // Icons are 32dp wide, plus one padding right after a separator and minus
                        // one padding for the last icon. With padding P, the top icon is 32dp + P
                        // wide and the bottom icon 32dp − P.
                        mLayout.addView(alignment.getView(), new LinearLayout.LayoutParams(UIProperties.dipToPix(32) + (separator ? UIProperties.GetPadding() : 0) - (lastIcon ? UIProperties.GetPadding() : 0), UIProperties.dipToPix(32)));
                        alignment.getView().setPadding(separator ? UIProperties.GetPadding() : 0, 0, lastIcon ? 0 : UIProperties.GetPadding(), 0);

                        alignment.getView().setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mSelectedArea == null)
                                    return;


                                // Assumes the editor reports at least one alignment; only the
                                // first is used.
                                List<Alignment> alignments = mHtmlEditor.getAlignments();
                                BlockElement.InlineElementLayouter.Mode mode = alignments.get(0).getMode();
                                BlockElement.InlineElementLayouter.Mode newMode;
                                // Both selectors are negative only for an option that chooses
                                // neither axis, which resets the mode to TOP_LEFT.
                                if (alignment.rowSelector < 0 && alignment.columnSelector < 0) {
                                    newMode = BlockElement.InlineElementLayouter.Mode.TOP_LEFT;
                                } else {
                                    int currentRow = getAlignmentRow(mode);
                                    int currentColumn = getAlignmentColumn(mode);
                                    // The button's own axis is taken from it and the other axis
                                    // from the current mode. Example: current CENTER (row 1,
                                    // column 1) and the right button (column 2) give row 1, column
                                    // 2, index 5, RIGHT.
                                    int targetRow = alignment.rowSelector >= 0 ? alignment.rowSelector : currentRow;
                                    int targetColumn = alignment.columnSelector >= 0 ? alignment.columnSelector : currentColumn;

                                    //unknown positions fall back to the first row/column
                                    targetColumn = 0 > targetColumn ? 0 : targetColumn;
                                    targetRow = 0 > targetRow ? 0 : targetRow;

                                    // A current mode outside the matrix, such as JUSTIFY, gives
                                    // row and column -1, clamped to 0 above, so the result lands
                                    // in the top row or the left column.
                                    newMode = alignmentMatrix[targetColumn + 3 * targetRow];
                                }


                                mHtmlEditor.setAlignment(newMode);
                                updateHtmlArea(HistoryAction.FONT_CHANGED);
                                invalidate();

                            }
                        });
                        separator = false;
                    }

                }

            }

            /**
             * Column of a mode in alignmentMatrix (index modulo 3), or -1 when the mode is not in
             * it, including null.
             */
            protected int getAlignmentColumn(BlockElement.InlineElementLayouter.Mode alignment) {
                for (int j = 0; j < alignmentMatrix.length; j++)
                    if (alignmentMatrix[j] == alignment) {
                        return j % 3;
                    }
                return -1;
            }

            /**
             * Row of a mode in alignmentMatrix (index divided by 3), or -1 when the mode is not in
             * it.
             */
            protected int getAlignmentRow(BlockElement.InlineElementLayouter.Mode alignment) {
                for (int j = 0; j < alignmentMatrix.length; j++)
                    if (alignmentMatrix[j] == alignment) {
                        return j / 3;
                    }
                return -1;
            }

            /**
             * Refresh hook: highlights the column button and the row button that match the first
             * alignment of the selection. With no alignment, row and column are -1, and no button
             * is highlighted.
             */
            @Override
            public void invalidate() {
                if (mHtmlEditor == null) {
                    return;
                }
                List<Alignment> alignments = mHtmlEditor.getAlignments();
                BlockElement.InlineElementLayouter.Mode alignment = null;
                if (!alignments.isEmpty()) {
                    alignment = alignments.get(0).getMode();
                }

                // JUSTIFY has no cell in the matrix, so it is displayed as TOP_LEFT.
                alignment = alignment == BlockElement.InlineElementLayouter.Mode.JUSTIFY ? BlockElement.InlineElementLayouter.Mode.TOP_LEFT : alignment;

                int selectedRow = getAlignmentRow(alignment);
                int selectedColumn = getAlignmentColumn(alignment);
                for (AlignmentOption alignmentOption : mAlignments) {
                    // The -2 selectors never equal a row or column value from the matrix lookups,
                    // so each button matches only on its own axis. CENTER highlights the centre
                    // and middle buttons.
                    if (alignmentOption != null)
                        alignmentOption.setSelected(alignmentOption.columnSelector == selectedColumn || alignmentOption.rowSelector == selectedRow);
                }

                super.invalidate();
            }


            /**
             * One alignment button. A non-negative columnSelector or rowSelector names the axis it
             * sets; the other is -2.
             */
            class AlignmentOption {
                int columnSelector, rowSelector;
                MyView view;
                int bitmapResource;

                public AlignmentOption(Context context, int bitmapResource, int columnSelector, int rowSelector) {
                    this.bitmapResource = bitmapResource;
                    this.columnSelector = columnSelector;
                    this.rowSelector = rowSelector;
                    view = new MyView(context);
                }

                public View getView() {
                    return view;
                }

                public void setSelected(boolean selected) {
                    view.setIsSelected(selected);
                }

                /**
                 * Icon view with a plain and a highlighted bitmap; setIsSelected swaps between
                 * them.
                 */
                class MyView extends ImageView {

                    Bitmap bitmapNormal, bitmapSelected;

                    public MyView(Context context) {
                        super(context);
                        generateBitmaps(bitmapResource);
                        setImageBitmap(bitmapNormal);
                        setScaleType(ScaleType.FIT_CENTER);
                    }

                    public void setIsSelected(boolean selected) {
                        setImageBitmap(selected ? bitmapSelected : bitmapNormal);
                    }

                    @Override
                    protected void onDraw(Canvas canvas) {
                        super.onDraw(canvas);
                    }

                    /**
                     * Decodes the icon from the outer option's bitmapResource and builds the
                     * highlighted variant at the same size.
                     */
                    protected void generateBitmaps(int resource) {
                        bitmapNormal = BitmapFactoryCompat.decodeResource(getContext(), bitmapResource);
                        bitmapSelected = Bitmap.createBitmap(bitmapNormal.getWidth(), bitmapNormal.getHeight(), Bitmap.Config.ARGB_4444);
                        bitmapSelected.eraseColor(0);
                        Canvas canvas = new Canvas(bitmapSelected);

                        // The highlighted bitmap is filled with SELECTION_COLOR, and the plain
                        // icon is then drawn over it, so the selected look is the icon on a
                        // highlight-coloured square.
                        bitmapSelected.eraseColor(SELECTION_COLOR);

                        Paint paint = new Paint();

                        final float factorNegative = -1;
                        ColorMatrix cm = new ColorMatrix(new float[]{
                                factorNegative, 0, 0, 0, 255,
                                0, factorNegative, 0, 0, 255,
                                0, 0, factorNegative, 0, 255,
                                0, 0, 0, 1, 0
                        });

                        canvas.drawBitmap(bitmapNormal, 0, 0, paint);
                    }
                }

            }
        }


    }

}
