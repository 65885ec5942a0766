/*
 * Edits the BoostUp effect through a colour picker whose colour is built from the red, green and
 * blue weight properties of the settings. buildView reads the three weights and seeds both the
 * picker and the recent colours with that colour. Each pick writes the three channels back and
 * fires the settings-changed notification.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars.effects;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import de.brilaro.android.views.colorpicker.RecentColorController;
import de.brilaro.android.views.colorpicker.ViewColorPicker;
import de.brilaro.property.PropertyWrite;

public class ViewEffectBoostUp extends AbsViewEffect
{
    private PropertyWrite<Float> mRed;
    private PropertyWrite<Float> mGreen;
    private PropertyWrite<Float> mBlue;
    private RecentColorController mRecentColorController;
    private ViewColorPicker       mColorpicker;

    /**
     * @param recentColorController wird zum erzeugen des ColorPickers benötigt
     */
    public ViewEffectBoostUp(Context context, RecentColorController recentColorController)
    {
        super(context);
        mRecentColorController = recentColorController;
    }

    @Override
    protected void buildView(LinearLayout linearLayout)
    {
        mRed=(PropertyWrite) getPropertySet().getProperty("weightRed");
        mGreen=(PropertyWrite) getPropertySet().getProperty("weightGreen");
        mBlue=(PropertyWrite) getPropertySet().getProperty("weightBlue");
        // Float weights are truncated to ints, so 200.7 gives 200. Alpha is fixed at 255.
        int currentColor = Color.argb(255, mRed.get().intValue(), mGreen.get().intValue(), mBlue.get().intValue());
        mRecentColorController.addColor(currentColor);
        mColorpicker = new ViewColorPicker(getContext(), mRecentColorController, currentColor, Color.WHITE);
        mColorpicker.setListener(pickedColor -> {

            // Each channel is written back as a float from 0 to 255, the same scale the weights
            // are read in above.
            mRed.set((float)Color.red(pickedColor));
            mGreen.set((float)Color.green(pickedColor));
            mBlue.set((float)Color.blue(pickedColor));

            // notify listeners about the changed settings
            dispatchSettingsChangedListener();

        });
        // A weight of 1 lets the picker take the remaining space in the layout.
        linearLayout.addView(mColorpicker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }
}
