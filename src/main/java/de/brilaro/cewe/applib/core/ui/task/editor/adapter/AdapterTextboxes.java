/*
 * Offers one text-box preview per installed font family, each rendered in a ViewTextbox of fixed
 * size. setupFonts builds a FontSettings array from the graphics font manager, using colour and
 * finality hooks that subclasses can override. setGroupId records the group, rebuilds that array
 * and refreshes the list. The array length is the adapter's count.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brilaro.wdg.Color;
import com.brilaro.wdg.FontFamily;
import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.IGraphics;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.model.FontSettings;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewTextbox;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.html.BlockElement;
import de.brilaro.wdg.android.AndroidGraphics;

import java.util.List;

public class AdapterTextboxes extends BaseAdapter {
    /**
     * Preview size in dip, converted to pixels once in the constructor; changing these afterwards
     * does not affect existing adapters.
     */
    public static int VIEW_SIZE_DIP_HEIGHT = 90;
    public static int VIEW_SIZE_DIP_WIDTH = 150;

    private IGraphics mGraphics = null;
    protected Context mContext;
    protected FontSettings[] mFontSettingsList;

    private final int mViewWidth;
    private final int mViewHeight;
    protected GroupId mCurrentGrpId;
    protected final UIS_Editor mEditor;

    public AdapterTextboxes(final UIS_Editor editor) {
        mGraphics = AndroidGraphics.getInstance();
        this.mEditor = editor;
        this.mContext = editor.getController().getContext();

        mViewWidth = UIProperties.dipToPix(VIEW_SIZE_DIP_WIDTH);
        mViewHeight = UIProperties.dipToPix(VIEW_SIZE_DIP_HEIGHT);

        setupFonts();
    }

    /**
     * Because this is called from the constructor, overrides run before a subclass's own fields
     * are initialised. Every entry uses the normal-weight upright typeface, size 26 and top-left
     * layout.
     */
    protected void setupFonts() {
        List<FontFamily> fonts = mGraphics.getFontManager().getFontFamilies();

        mFontSettingsList = new FontSettings[fonts.size()];

        for (int i = 0, j = 0; i < fonts.size(); i++, j++) {
            FontFamily fontFamily = fonts.get(i);
            // The dark flag is derived from the same colour, e.g. the default opaque black has HSV
            // value 0, which is below 0.5, so it is marked dark.
            mFontSettingsList[j] = new FontSettings(fontFamily.getName(), getFontColor(),
                    fontFamily.getTypeface(FontStyle.Weight.NORMAL_WEIGHT, FontStyle.Slant.UPRIGHT_SLANT), 26, isColorDark(getFontColor()),
                    isColorFinal(), BlockElement.InlineElementLayouter.Mode.TOP_LEFT);
        }
    }

    public void setGroupId(GroupId grpId) {
        this.mCurrentGrpId = grpId;
        setupFonts();
        notifyDataSetChanged();
    }

    protected String getColorName() {
        return "";
    }

    /**
     * Hook read by setupFonts; override to change the preview text colour.
     */
    protected int getFontColor() {
        // opaque black
        return 0xFF000000;
    }

    protected boolean isColorFinal() {
        return false;
    }

    /**
     * Uses only the HSV value (brightness) channel, so a saturated blue with value 0.4 also counts
     * as dark.
     */
    private boolean isColorDark(int color) {
        float hsv[] = new float[3];
        Color.colorToHSV(color, hsv);
        return (hsv[2] < 0.5);
    }

    @Override
    public int getCount() {
        return mFontSettingsList.length;
    }

    @Override
    public Object getItem(int i) {
        return mFontSettingsList[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewTextbox view = null;

        // A single view type is reported, so a recycled view is always a ViewTextbox.
        if (convertView == null) {
            view = new ViewTextbox(mContext, mViewWidth, mViewHeight);
        } else {
            view = (ViewTextbox) convertView;
        }

        view.setFontSettings(mFontSettingsList[i]);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public int getViewWidth() {
        return mViewWidth;
    }

    public int getViewHeight() {
        return mViewHeight;
    }
}
