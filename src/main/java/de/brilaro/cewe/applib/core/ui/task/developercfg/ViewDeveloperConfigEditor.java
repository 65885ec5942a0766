/*
 * Builds a vertical editing form for configuration entries and tracks which keys the user changed.
 * setModel seeds every model key as unchanged and calls rebuildUI. rebuildUI adds a bold header
 * and one panel per entry for each configuration from getConfigurations, then an others section
 * for model keys not yet shown. Each panel holds a description with the default value, a reset
 * button and an input chosen by the entry's type, and edits write straight into the entry and
 * update the change map. showAsDialog wraps the form in a scrolling dialog whose Save button
 * commits the configuration.
 */
package de.brilaro.cewe.applib.core.ui.task.developercfg;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.cewe.app.CWConfigAbstraction;
import de.brilaro.cewe.app.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.modules.SharedPreferencesConfig;
import de.brilaro.cewe.applib.core.ui.views.ViewPanelBevel;
import de.brilaro.core.collections.IEntry;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ViewDeveloperConfigEditor extends LinearLayout {

    private CWConfigAbstraction mModel;
    /**
     * Per-key flag saying whether the last edit differed from the value stored before it. It is
     * seeded only with model keys, and other keys are added when they are edited.
     */
    private Map<String, Boolean> mHasConfigChanged;

    /**
     * Input kinds returned by getType.
     */
    private static final int VString = 0;
    private static final int VBool = 1;
    private static final int VDate = 2;

    public ViewDeveloperConfigEditor(Context context) {
        super(context);
    }

    public void setModel(CWConfigAbstraction model) {
        mModel = model;
        // A new model discards any earlier change flags.
        mHasConfigChanged = new HashMap<>();
        for(String k : mModel.getKeys()){
            mHasConfigChanged.put(k, false);
        }
        rebuildUI();
    }

    /**
     * Only the shared preferences singleton is listed, so it forms the single named section.
     */
    private List<CWConfigAbstraction> getConfigurations() {
        return Collections.singletonList(SharedPreferencesConfig.getInstance());
    }

    private void rebuildUI() {
        setOrientation(VERTICAL);
        // Rebuilding discards every existing view, so reset can redraw the whole form, while the
        // change flags survive.
        removeAllViews();

        // Keys already shown, which the others section skips.
        Set<String> added = new TreeSet<>();

        for (CWConfigAbstraction modelConf : getConfigurations()) {

                TextView v = new TextView(getContext());
                v.setTypeface(Typeface.DEFAULT_BOLD);
                v.setGravity(Gravity.CENTER_HORIZONTAL);
                v.setText(modelConf.getAbstractionName());
                addView(v);

            for (String key : modelConf.getKeys()) {

                IEntry entry = modelConf.getEntry(key);
                added.add(key);
                addEntry(entry, key);
            }
        }

        TextView v = new TextView(getContext());
        v.setTypeface(Typeface.DEFAULT_BOLD);

        v.setText("others");
        v.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(v);

        // Only model keys missing from earlier sections appear here. For example, if shared
        // preferences holds a and b and the model holds a and c, only c is listed.
        for (String key : mModel.getKeys()) {
            if (added.contains(key)) {
                continue;
            }
            IEntry entry = mModel.getEntry(key);
            addEntry(entry, key);
        }
    }

    private void addEntry(final IEntry entry, final String key) {
        LinearLayout editor = new LinearLayout(getContext());
        editor.setOrientation(VERTICAL);

        RelativeLayout headerAndReset = new RelativeLayout(getContext());

        Button resetButton = new Button(getContext());
        // An explicit id lets the header's LEFT_OF rule place the text to the left of the button.
        resetButton.setId(3849);
        resetButton.setText("reset");
        resetButton.setEnabled(makesSenseToReset(entry));
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the default back and redraws the form so the button and field reflect it.
                // The change map is left as it is.
                entry.setValue(entry.getDefaultValue());
                rebuildUI();
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        headerAndReset.addView(resetButton, params);

        TextView headerView = new TextView(getContext());
        headerView.setTypeface(null, Typeface.ITALIC);
        String description = entry.getDescription();
        // A null default prints as 'null' through string concatenation.
        String defStr = "The default value is '" + entry.getDefaultValue() + "'";
        if(description != null){
            headerView.setText(description + " " + defStr);
        } else {
            headerView.setText(defStr);
        }

        params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.LEFT_OF, resetButton.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        headerAndReset.addView(headerView, params);

        editor.addView(headerAndReset);

        View v = createInputField(entry, key);

        editor.addView(v);


        ViewPanelBevel panel = new ViewPanelBevel(getContext());

        panel.setCaption(entry.getName());
        panel.addView(editor);
        panel.setBevelColor(0xFF79BFE9);
        panel.setCaptionColor(0xFF000000);
        panel.setCaptionSize(UIProperties.dipToPix(10f));
        addView(panel);
    }

    /**
     * True only when a value is set and differs from the default. For example, value 5 with
     * default 3 gives true, value null with default 3 gives false, and equal or both-null values
     * give false.
     */
    private boolean makesSenseToReset(IEntry entry) {
        String value = entry.getValue();
        String defaultValue = entry.getDefaultValue();

        if(value == defaultValue){
            return false;
        }
        if(value != null && value.equals(defaultValue)){
            return false;
        }
        if(value == null){
            return false;
        }


        return true;
    }

    private View createInputField(final IEntry entry, final String key) {

        View v = null;
        switch ((getType(entry))) {
            case VBool:
                CheckBox cb = new AppCompatCheckBox(getContext());
                // Set before the listener is attached, so filling the box does not mark the key as
                // changed.
                cb.setChecked(entry.getBoolean(false));
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Compares against the value stored before this toggle, then stores the
                        // new state in the entry.
                        if (entry.getBoolean(false) != isChecked) {
                            mHasConfigChanged.put(key, true);
                        } else {
                            mHasConfigChanged.put(key, false);
                        }
                        entry.setBoolean(isChecked);
                    }
                });
                v = cb;
                break;
            case VDate:
                EditText et = new EditText(getContext());
                // Dates are shown read-only, and the field stays empty when there is no derived
                // value.
                et.setEnabled(false);
                if (entry.getDerivedValue() != null) {
                    et.setText(entry.getDate().toString());
                }
                v = et;
                break;
            default:
                et = new EditText(getContext());
                // The text is filled before the watcher is added, so the initial value does not
                // count as an edit.
                if (entry.getDerivedValue() != null) {
                    et.setText(entry.getDerivedValue());
                }
                et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                    @Override
                    public void afterTextChanged(Editable editable) {
                        String newValue = editable.toString();
                        // Compared against the stored value before the write below. A key with no
                        // stored value is always flagged as unchanged.
                        String oldValue = entry.getDerivedValue();
                        if (oldValue != null) {
                            if (!newValue.equals(oldValue)) {
                                mHasConfigChanged.put(key, true);
                            } else {
                                mHasConfigChanged.put(key, false);
                            }
                        } else {
                            mHasConfigChanged.put(key, false);
                        }
                        // Every text change writes the full field text into the entry at once.
                        entry.setValue(newValue);
                    }
                });
                v = et;
        }
        return v;
    }

    private int getType(IEntry entry) {
        // Class.getName yields java.lang.Boolean or boolean, so both boxed and primitive booleans
        // get a checkbox. java.util.Date gets a read-only field, and anything else gets a text
        // field.
        if (Boolean.class.getName().equals(entry.getTypeName()) || boolean.class.getName().equals(entry.getTypeName())) {
            return VBool;
        }
        if (Date.class.getName().equals(entry.getTypeName())) {
            return VDate;
        }
        return VString;
    }

    public boolean hasConfigChanged() {
        // True as soon as any key is flagged.
        return mHasConfigChanged.containsValue(true);
    }

    public static Dialog showAsDialog(final Context ctx, final CWMConfiguration modConf) {
        final ViewDeveloperConfigEditor cfged = new ViewDeveloperConfigEditor(ctx);
        cfged.setModel(modConf.getConfiguration());

        DialogBuilderContent dlg = Dlg.buildContent(ctx);
        dlg.setTitle(TextRes.from("Configuration - keep hands off"));
        ScrollView sv = new ScrollView(ctx);
        sv.addView(cfged);
        dlg.setContent(sv);

        dlg.addButton(TextRes.from("Save"), new de.brilaro.android.core.ui.dialogs.OnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                // The dialog closes before committing, and the restart notice appears only if some
                // key is flagged.
                dialog.dismiss();
                if(cfged.hasConfigChanged()){
                    Toast.makeText(ctx, "You must restart the Application for the changes to take effect.", Toast.LENGTH_LONG).show();
                }
                try {
                    modConf.commit();
                } catch (IOException e) {
                    // A failed commit escapes the click handler as an unchecked exception.
                    throw new RuntimeException(e);
                }
            }
        });

        // Returns the dialog after showing it.
        return dlg.create().show();
    }

}
