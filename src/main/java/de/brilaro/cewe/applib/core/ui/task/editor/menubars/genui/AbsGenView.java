/*
 * Builds a vertical Android form of sliders and checkboxes that edit a settings object through its
 * property set. setModel stores the object, then resetUI wraps it in a PropertySet, asks the
 * subclass's getUIProperties for row descriptors, clears all child views and calls buildView,
 * which subclasses can fill using addViewScrollView and addViewsFromUIProperties. Each control
 * writes its value straight into the bound property, then calls the descriptor's change callback,
 * then notifies the registered settings listener with the current settings object. Sliders map the
 * property's numeric range onto progress 0 to 100 and snap to the property's default value when
 * close to it.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars.genui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.property.PropertySet;
import de.brilaro.property.PropertyWithRange;
import de.brilaro.property.PropertyWrite;
import de.brilaro.property.range.RangeNumber;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsGenView<Settings> extends LinearLayout {


    /**
     * Half-width of the snap window as a fraction of the full slider travel: a position within
     * 0.06 of the default value's fraction is pulled onto it.
     */
    private static final float SNAP_VALUE_DELTA = 0.06f;

    /**
     * Set only by setModel and handed to the settings listener on every change.
     */
    private Settings mSettings;
    /**
     * Null until resetUI runs, so addViewsFromUIProperties only works during or after buildView.
     */
    private List<UIProperty> mUiProperties;
    private PropertySet mProperties;
    private ListenerSettingsChanged<Settings> mListenerSettingsChanged;

    public AbsGenView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Appends a ScrollView to parent and returns the vertical layout inside it, so rows added to
     * the result scroll as one block.
     */
    protected final LinearLayout addViewScrollView(LinearLayout parent) {
        ScrollView sv = new ScrollView(getContext());
        parent.addView(sv);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        sv.addView(layout);
        return layout;
    }

    /**
     * Adds one row per descriptor, in the order getUIProperties returned them.
     */
    protected final void addViewsFromUIProperties(LinearLayout parent) {
        for (UIProperty prop : mUiProperties) {
            switch (prop.getType()) {
                case ONLY_SLIDER:
                    addSlider(parent, prop);
                    break;
                case SLIDER_AND_SWITCH:
                    addSliderWithSwitch(parent, prop);
                    break;
                case ONLY_SWITCH:
                    addSwitch(parent, prop);
                    break;
                default:
                    // Every UIPropertyType constant is handled above, so this is reached only for
                    // a constant added without a matching case here.
                    throw new InternalError();
            }
        }
    }

    public Settings getSettings() {
        return mSettings;
    }

    protected abstract void buildView(LinearLayout parent);

    /**
     * With this default no rows are produced, so addViewsFromUIProperties adds nothing unless a
     * subclass overrides it.
     */
    protected List<UIProperty> getUIProperties(PropertySet props) {
        return new ArrayList<>(0);
    }

    /**
     * Sets the settings model and rebuilds the UI from its properties.
     *
     * @param settings the settings object to edit
     */
    public void setModel(Settings settings) {
        mSettings = settings;
        resetUI(settings);
    }

    /**
     * Order matters: the property set and descriptors must exist before buildView reads them, and
     * removeAllViews drops the old controls so a new model does not stack a second form. mSettings
     * is not changed here, so listeners keep receiving the object given to setModel.
     */
    protected void resetUI(Object settings) {
        final PropertySet props = PropertySet.create(settings);
        mProperties = props;
        mUiProperties = getUIProperties(props);
        removeAllViews();
        buildView(this);
    }

    /**
     * Full-width white 12sp label; returned so slider code can rewrite its text as the value
     * moves.
     */
    private TextView addTitle(LinearLayout parent, String title) {
        TextView txt = new TextView(getContext());
        txt.setText(title);
        txt.setTextColor(Color.WHITE);
        txt.setTextSize(12);
        parent.addView(txt, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return txt;
    }

    /**
     * An empty name adds no label and leaves txt null, so configureSeekbar skips all text updates;
     * with a name and value shown the label reads like "Size: 0.50" plus the optional unit text.
     */
    private void addSlider(LinearLayout parent, UIProperty prop) {
        final SeekBar seek;
        String title = "";
        final TextView txt;
        if (prop.getName().length() != 0) {
            title = prop.getName();
            if (prop.isValueShown()) {
                title += ": ";
            }
            txt = addTitle(parent, title);
        } else {
            txt = null;
        }

        seek = new SeekBar(getContext());
        // Inside configureSeekbar the state from isSliderEnabled is replaced by
        // isInitiallyEnabled, which the next line sets again.
        configureSeekbar(title, txt, seek, prop.getSliderProperty(), prop.isSliderEnabled(), prop.isValueShown(), prop.getValueString(), prop);
        seek.setEnabled(prop.isInitiallyEnabled());
        final LayoutParams lps;
        lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lps.bottomMargin = UIProperties.GetMargin();
        parent.addView(seek, lps);
    }

    /**
     * Each toggle writes the boolean property first, then calls the descriptor callback, then the
     * settings listener, so both callbacks already see the new value.
     */
    private void addSwitch(LinearLayout parent, final UIProperty prop) {
        final String title = prop.getName();
        final AppCompatCheckBox xs = new AppCompatCheckBox(getContext());
        xs.setText(title);
        xs.setTextColor(Color.WHITE);
        xs.setTextSize(12);
        xs.setButtonDrawable(R.drawable.btn_check_holo_dark);
        xs.setChecked(prop.getSwitchableProperty().get());
        xs.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            prop.getSwitchableProperty().set(isChecked);
            prop.tellChanged(xs);
            dispatchSettingsChangedListener();
        });
        xs.setEnabled(prop.isInitiallyEnabled());

        parent.addView(xs);

    }

    /**
     * The label gets its own row, then one horizontal row holds the seek bar, whose weight of 1
     * takes the remaining width, and the checkbox at the right after a margin.
     */
    private void addSliderWithSwitch(LinearLayout parent, final UIProperty prop) {
        final String title = prop.getName();
        String titleWithValue = title;
        if (prop.isValueShown()) {
            titleWithValue += ": ";
        }
        final TextView txt = addTitle(parent, titleWithValue);


        final SeekBar seek = new SeekBar(getContext());
        configureSeekbar(titleWithValue, txt, seek, prop.getSliderProperty(), prop.isSliderEnabled(), prop.isValueShown(), prop.getValueString(), prop);


        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.RIGHT);
        layout.addView(seek, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));


        LinearLayout layoutBox = new LinearLayout(getContext());

        final AppCompatCheckBox xs = new AppCompatCheckBox(getContext());
        xs.setGravity(Gravity.RIGHT);
        xs.setButtonDrawable(R.drawable.btn_check_holo_dark);
        xs.setChecked(prop.getSwitchableProperty().get());
        layoutBox.addView(xs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layoutBox.setGravity(Gravity.RIGHT);

        final LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps.leftMargin = UIProperties.GetMargin();
        layout.addView(layoutBox, lps);


        // Toggling also enables or disables the slider, so after the first change the slider's
        // availability follows the switch.
        xs.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            prop.getSwitchableProperty().set(isChecked);
            seek.setEnabled(isChecked);
            prop.tellChanged(xs);
            dispatchSettingsChangedListener();
        });
        xs.setEnabled(prop.isInitiallyEnabled());

        parent.addView(layout);
    }

    /**
     * The property must be a ranged Float or Integer property, since getNumberRange,
     * getDefaultValue and setNumber cast it.
     */
    private void configureSeekbar(final String title, final TextView txt, SeekBar seek, final PropertyWrite<?> prop, boolean enabled, boolean showValue, String valueString, final UIProperty uiProp) {

        RangeNumber<?> range = getNumberRange(prop);
        final float end, start;
        end = range.getTo().floatValue();
        start = range.getFrom().floatValue();

        final Float defaultValue = getDefaultValue(prop);


        final float value = ((Number) (prop.get())).floatValue();
        final float range1 = end - start;

        // Default value's position as a fraction of the range, e.g. range 0 to 2 with default 0.5
        // gives 0.25.
        final float snapValueSeekbar = 1.0f / range1 * (defaultValue - start);

        seek.setEnabled(enabled);
        seek.setMax(100);
        // The value's position scaled to 0 to 100 and truncated, e.g. value 1.3 in 0 to 2 gives
        // 65; this runs before the listener is attached, so it writes nothing back.
        seek.setProgress((int) ((value - start) / range1 * 100));
        if (title != null && txt != null && showValue) {
            // String.format without a locale uses the device's default, so the decimal separator
            // may be a comma.
            String text = title + String.format("%.2f", value);
            if (valueString != null) {
                text += " " + valueString;
            }
            txt.setText(text);
        }
        // Replaces the state set from the enabled argument above.
        seek.setEnabled(uiProp.isInitiallyEnabled());
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                // Trace for range 0 to 2, default 0.5, snap 0.25: progress 28 gives 0.28, inside
                // 0.19 to 0.31, so it snaps to 0.25 and the new value is 0.5.
                final float p100 = progress / 100F;
                final float snappedP100 = snapProgress(p100, snapValueSeekbar);
                float newValue = range1 * snappedP100 + start;
                if (txt != null && showValue) {
                    String text = title + String.format("%.2f", newValue);
                    if (valueString != null) {
                        text += " " + valueString;
                    }
                    txt.setText(text);
                }
                final int snappedProgess = (int) (snappedP100 * 100);
                // The property is written on every progress change, including programmatic ones
                // such as the snap below.
                setNumber(prop, newValue);

                uiProp.tellChanged(seek);
                dispatchSettingsChangedListener();

                // Moving the bar to 25 re-enters this method, which snaps to the same spot and
                // stops, so the property and listeners are updated a second time with the same
                // value.
                if (snappedProgess != progress) {
                    seek.setProgress(snappedProgess);
                }
            }

            private float snapProgress(float p100, float snapValue) {
                if (snapValue - SNAP_VALUE_DELTA <= p100 && p100 <= snapValue + SNAP_VALUE_DELTA) {
                    return snapValue;
                }
                return p100;
            }
        });
    }

    /**
     * Throws ClassCastException unless prop implements PropertyWithRange and its range is a
     * RangeNumber.
     */
    public static RangeNumber<?> getNumberRange(PropertyWrite<?> prop) {
        return (RangeNumber) ((PropertyWithRange) prop).getRange();
    }

    /**
     * Float defaults are returned as is and other Number types converted; a null default fails
     * with NullPointerException on the cast-and-unbox.
     */
    public static Float getDefaultValue(PropertyWrite<?> prop) {
        final Object defaultValue = ((PropertyWithRange) prop).getDefaultValue();
        if (defaultValue instanceof Float) {
            return (Float) defaultValue;
        }
        return ((Number) defaultValue).floatValue();
    }

    /**
     * Picks the write by the runtime type of the current value: Float stores newValue unchanged,
     * Integer truncates toward zero (3.9 becomes 3), any other type throws.
     */
    public static void setNumber(PropertyWrite<?> prop, float newValue) {
        if (prop.get() instanceof Float) {
            ((PropertyWrite<Float>) prop).set(newValue);
        } else if (prop.get() instanceof Integer) {
            ((PropertyWrite<Integer>) prop).set((int) newValue);
        } else {
            throw new RuntimeException("type not supported " + prop.get().getClass());
        }
    }

    /**
     * Holds one listener; a later call replaces it and null stops notifications.
     */
    public void setListenerSettingsChanged(ListenerSettingsChanged listener) {
        mListenerSettingsChanged = listener;
    }

    public PropertySet getPropertySet() {
        return mProperties;
    }

    /**
     * Reads the field once into a local so the null check and the call use the same listener.
     */
    protected void dispatchSettingsChangedListener() {
        final ListenerSettingsChanged<Settings> listener = mListenerSettingsChanged;
        if (listener != null) {
            listener.onSettingsChanged(mSettings);
        }
    }

    public interface ListenerSettingsChanged<Settings> {
        void onSettingsChanged(Settings settings);
    }
}
