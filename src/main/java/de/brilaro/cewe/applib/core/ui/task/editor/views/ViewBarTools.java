/*
 * Builds a white tool bar whose horizontally scrolling row holds one text item per ToolType class,
 * with a grey separator before every item except the first. Items are looked up by their class to
 * select, unselect, hide or retitle them, and each selection change is posted to the view's
 * message queue. hideInfo and showInfo post delayed runnables, stored in fields so that a pending
 * one can be cancelled or a repeat call ignored. After a show, landscape displays the info bar and
 * other orientations an empty view; a hide hands the scroll menu back to switchView.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.AbsPrjEngineCtrl;
import de.brilaro.cewe.applib.core.utils.UtilOrientation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Bar that holds a HorizontalScrollView with ItemMenuTools, one per tool type,
 * separated by thin separator views. The items can be selected, hidden and retitled.
 * <p>
 * In landscape mode the bar can temporarily switch to a {@link ViewBarInfo}
 * instead of the tool menu.
 */
public class ViewBarTools extends LayoutFrame {

    public static abstract class ToolType {

    }

    /**
     * Used both as the separator width and as the height of each item's underline.
     */
    private static final int THICKNESS = UIProperties.dipToPix(3f);
    /**
     * Width of the underline drawn under a selected item's text.
     */
    private static final int LINE_SIZE = UIProperties.dipToPix(30f);
    private static final int SEPARATOR_SIZE = UIProperties.dipToPix(30f);
    /**
     * Maps each tool class to its item view and drives every lookup by class.
     */
    private HashMap<Class<? extends ToolType>, ItemMenuTools> mItemsMenuDnDBars;
    /**
     * Holds only items added after the first, since the first item gets no separator.
     */
    private HashMap<Class<? extends ToolType>, View> mLeadingSeparator = new HashMap<>();

    /**
     * Each field is non-null only while its delayed runnable is pending; a second call returns
     * early, and the opposite method cancels it.
     */
    private Runnable mRunHideInfo;
    private Runnable mRunShowInfo;

    private ViewBarInfo mInfobar;
    private UIController mController;

    private HorizontalScrollView mScrollMenu;
    private LinearLayout mMainLayout;

    /**
     * The scroll view wraps mMainLayout, so items added later scroll horizontally when they are
     * wider than the bar. The info bar is created here but not added to the layout.
     */
    public ViewBarTools(UIController controller) {
        super(controller.getContext());
        mController = controller;
        setBackgroundColor(getContext().getResources().getColor(R.color.white));
        setGravity(Gravity.CENTER_VERTICAL);
        mInfobar = new ViewBarInfo(controller.getContext());
        mInfobar.setOrientation(LinearLayout.HORIZONTAL);
        mItemsMenuDnDBars = new HashMap<>();
        mScrollMenu = new HorizontalScrollView(controller.getContext());
        mMainLayout = new LinearLayout(controller.getContext());
        mMainLayout.setGravity(Gravity.CENTER);
        mScrollMenu.addView(mMainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mScrollMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    public void hideInfo() {

        // A hide that is already pending makes repeated calls within the 200ms no-ops instead of
        // stacking runnables.
        if (mRunHideInfo != null)
            return;

        if (mRunShowInfo != null) {
            removeCallbacks(mRunShowInfo);
            mRunShowInfo = null;
        }

        // switches back to the tool menu after 200ms; a pending show is cancelled above
        postDelayed(mRunHideInfo = () -> {
            // Skips the switch if the field was cleared after posting.
            if (mRunHideInfo == null)
                return;

            switchView(mScrollMenu, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mRunHideInfo = null;

        }, 200);
    }

    /**
     * The modify type is applied to the info bar in every orientation, but only landscape shows
     * it; otherwise a blank view replaces the menu.
     */
    public void showInfo(final AbsPrjEngineCtrl.ListenerOnModifyArea.ModifyType modifyType) {

        if (mRunShowInfo != null)
            return;

        if (mRunHideInfo != null) {
            removeCallbacks(mRunHideInfo);
            mRunHideInfo = null;
        }

        // shows the info after 200ms; a pending hide is cancelled above
        postDelayed(mRunShowInfo = () -> {
            if (mRunShowInfo == null)
                return;

            mInfobar.setInfoType(modifyType);

            if (!UtilOrientation.isDeviceInLandscapeMode(mController)) {
                switchView(new View(getContext()));
            } else {
                switchView(mInfobar);
            }

            mRunShowInfo = null;
        }, 200);
    }

    /**
     * Like the other showInfo, but takes the info entries directly and only checks for a pending
     * show; it does not clear mRunHideInfo.
     */
    public void showInfo(final ViewBarInfo.ViewsInfo... data) {

        if (mRunShowInfo != null)
            return;

        postDelayed(mRunShowInfo = () -> {
            if (mRunShowInfo == null)
                return;

            mInfobar.setInfoType(data);

            if (!UtilOrientation.isDeviceInLandscapeMode(mController)) {
                switchView(new View(getContext()));
            } else {
                switchView(mInfobar);
            }

            mRunShowInfo = null;

        }, 200);
    }

    public ViewBarInfo getInfobar() {
        return mInfobar;
    }


    protected View createSeparator() {
        View separator = new View(getContext());
        separator.setBackgroundColor(0xffBBBABA);
        separator.setLayoutParams(new LinearLayout.LayoutParams(THICKNESS, SEPARATOR_SIZE));
        return separator;
    }

    /**
     * The separator is added before the item only when the row already has children. With three
     * calls, the first item gets none and the second and third each get one, recorded under their
     * own class.
     */
    public final View addMenuItem(Class<? extends ToolType> toolTypeClz, int strId) {
        ItemMenuTools item = new ItemMenuTools(getContext());
        item.setText(strId);
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mItemsMenuDnDBars.put(toolTypeClz, item);
        if (mMainLayout.getChildCount() > 0) {
            View separator = createSeparator();
            mLeadingSeparator.put(toolTypeClz, separator);
            mMainLayout.addView(separator);
        }
        mMainLayout.addView(item);
        return item;
    }

    public void setMenuItemHidden(Class<? extends ToolType> toolTypeClz, boolean hidden) {
        ItemMenuTools item = mItemsMenuDnDBars.get(toolTypeClz);
        if (item != null) {
            // The item's leading separator is hidden with it, so the remaining row shows no
            // doubled separator where the item was.
            item.setVisibility(hidden ? RelativeLayout.GONE : RelativeLayout.VISIBLE);
            View separator = mLeadingSeparator.get(toolTypeClz);
            if (separator != null)
                separator.setVisibility(hidden ? RelativeLayout.GONE : RelativeLayout.VISIBLE);
        }
    }

    public void setMenuItemTitle(Class<? extends ToolType> toolTypeClz, int strId) {
        ItemMenuTools item = mItemsMenuDnDBars.get(toolTypeClz);
        if (item != null)
            item.setText(strId);
    }

    /**
     * Compares by reference. If but is null, no item matches, so every item is changed.
     */
    private void setCheckedAll(boolean checked, ItemMenuTools but) {
        for (ItemMenuTools btn : mItemsMenuDnDBars.values()) {
            if (btn != but) {
                setSelected(btn, checked);
            }
        }
    }

    /**
     * An unregistered class yields null from the map, so all items are unselected.
     */
    public void unselectAll(Class<? extends ToolType> except) {
        ItemMenuTools but = mItemsMenuDnDBars.get(except);
        setCheckedAll(false, but);
    }

    public void unselect(Class<? extends ToolType> others) {
        ItemMenuTools but = mItemsMenuDnDBars.get(others);
        setSelected(but, false);
    }

    public void select(Class<? extends ToolType> toSelect) {
        ItemMenuTools but = mItemsMenuDnDBars.get(toSelect);
        setSelected(but, true);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Posted rather than applied directly, so the change runs later on the UI thread in queue
     * order with other posted work.
     */
    private void setSelected(final ItemMenuTools itemMenuTools, final boolean value) {
        post(() -> itemMenuTools.setSelected(value));
    }

    public Set<Class<? extends ToolType>> getToolTypeSet() {
        // A new set, so callers changing it do not alter the registered items.
        Set<Class<? extends ToolType>> output = new HashSet<>();
        for (Map.Entry<Class<? extends ToolType>, ItemMenuTools> entry : mItemsMenuDnDBars.entrySet())
            output.add(entry.getKey());

        return output;
    }

    @Override
    public void destroy() {
        // Only the item map is cleared; the views stay in the row, and setMenuItemHidden and
        // setMenuItemTitle become no-ops afterwards.
        mItemsMenuDnDBars.clear();
    }

    /**
     * A single-line text centred in the item, with a thin line placed below it that marks
     * selection.
     */
    private class ItemMenuTools extends RelativeLayout {

        private TextView mText;
        private View mLine;
        private static final int COLOR_SELECTED = 0xff33B5E5;

        public ItemMenuTools(Context context) {
            super(context);

            RelativeLayout.LayoutParams lp;

            mText = new TextView(context);
            mText.setLines(1);

            int padding = UIProperties.dipToPix(30f);
            setPadding(padding, 0, padding, 0);

            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(mText, lp);

            mLine = new View(context);

            lp = new RelativeLayout.LayoutParams(LINE_SIZE, THICKNESS);
            lp.addRule(RelativeLayout.BELOW, mText.getId());
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            addView(mLine, lp);

            // Each new item therefore starts selected, with bold text and a coloured underline,
            // until unselected.
            setSelected(true);
        }

        void setText(int resTxt) {
            mText.setText(resTxt);
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);

            if (selected) {
                mLine.setBackgroundColor(COLOR_SELECTED);
                mText.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                mLine.setBackgroundColor(Color.TRANSPARENT);
                mText.setTypeface(Typeface.DEFAULT);
            }

            invalidate();
            // Layout is requested too because switching between bold and normal type can change
            // the text width.
            requestLayout();
        }
    }
}
