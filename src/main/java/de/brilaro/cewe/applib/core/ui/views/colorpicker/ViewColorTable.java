package de.brilaro.cewe.applib.core.ui.views.colorpicker;

import android.graphics.Color;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.brilaro.android.views.colorpicker.RecentColorController;
import de.brilaro.android.views.colorpicker.ViewColorGrid;
import de.brilaro.android.views.colorpicker.ViewColorPicker;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.resources.BackgroundProvider;
import de.brilaro.cewe.resources.CWColor;

/**
 * Colour choice of the editor's colour dialogs: the product's predefined colours as a grid (when
 * there are any) above the free colour picker with the recent colours. A colour tapped in the grid
 * moves the picker to it; {@link #getColor()} gives the colour that was chosen last.
 */
public class ViewColorTable extends LinearLayout
{
    private final ViewColorPicker mPicker;
    private final BackgroundProvider mBackgrounds;
    private CWColor               mGridColor;

    public ViewColorTable(UIController controller, int color, RecentColorController recentColorController)
    {
        this(controller, color, Collections.<CWColor>emptyList(), recentColorController);
    }

    public ViewColorTable(UIController controller, int color, List<CWColor> cwColors,
            RecentColorController recentColorController)
    {
        super(controller.getContext());
        setOrientation(VERTICAL);
        mBackgrounds = controller.getCEWE().getModule(CWMResources.class).getFactory().getBackgroundProvider();
        mPicker = new ViewColorPicker(getContext(), recentColorController, color, Color.BLACK);
        if (!cwColors.isEmpty())
        {
            List<Integer> colors = new ArrayList<>();
            for (CWColor cwColor : cwColors)
            {
                colors.add(cwColor.getColor());
            }
            ViewColorGrid grid = new ViewColorGrid(getContext(), colors, color);
            grid.setListenerOnColorChanged((current, gridColor, position) -> {
                mGridColor = cwColors.get(position);
                mPicker.setColor(gridColor, 0);
            });
            addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        mPicker.setListener(pickedColor -> mGridColor = null);
        addView(mPicker, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 2));
    }

    /**
     * The chosen colour: the predefined colour tapped last, or else the picker's colour (the colour
     * background of its value, which a page can take).
     */
    public CWColor getColor()
    {
        if (mGridColor != null)
        {
            return mGridColor;
        }
        return mBackgrounds.getMultiColorBackground(String.valueOf(mPicker.getColor()));
    }
}
