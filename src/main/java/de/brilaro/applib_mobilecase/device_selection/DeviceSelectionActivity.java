package de.brilaro.applib_mobilecase.device_selection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.applib_mobilecase.R;
import de.brilaro.cewe.applib.core.ui.UIController;

/**
 * Lets the user choose the phone model for a mobile case: suggestions from the case service for the
 * typed name (the detected device first), and a button that returns the chosen one.
 */
public class DeviceSelectionActivity extends AppCompatActivity {

    private static final String EXTRA_PREDETECTED = "predetectedDevice";
    private static final String EXTRA_CURRENT = "currentDevice";
    private static final String EXTRA_SELECTED = "selectedDevice";

    public static Intent makeStartIntent(Context context, String predetectedDevice, String currentlySelectedDevice) {
        return new Intent(context, DeviceSelectionActivity.class)
                .putExtra(EXTRA_PREDETECTED, predetectedDevice)
                .putExtra(EXTRA_CURRENT, currentlySelectedDevice);
    }

    /** The device chosen in this activity, from its result; null if none was chosen. */
    public static String getDeviceFromActivityResult(Intent result) {
        return result.getStringExtra(EXTRA_SELECTED);
    }

    private ViewDeviceSelectionSuggestions mSuggestions;

    /**
     * The suggestions view asks the case service for its server mode while it is built, which the
     * main thread may not do: the selection layout is inflated on a view-init thread, as the
     * product list's layout is, and shown in the activity's frame once it is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_selection_activity);
        ViewGroup frame = findViewById(R.id.selection_view);
        UIController.asyncViewInit(() -> {
            View layout = LayoutInflater.from(this).inflate(R.layout.device_selection_layout, frame, false);
            main.runNow(() -> {
                frame.addView(layout);
                bind();
            });
        });
    }

    private void bind() {
        mSuggestions = findViewById(R.id.device_selection_suggestions);
        mSuggestions.setInitAndCurrentDevice(getIntent().getStringExtra(EXTRA_PREDETECTED), getIntent().getStringExtra(EXTRA_CURRENT));
        mSuggestions.setCallback(new ViewDeviceSelectionSuggestions.Listener() {
            @Override
            public void onError(Throwable err) {
                Toast.makeText(DeviceSelectionActivity.this, String.valueOf(err.getMessage()), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNewSuggestions() {
                findViewById(R.id.device_selection_apply).setEnabled(mSuggestions.getSelectedSuggestion() != null);
            }
        });
        ((EditText) findViewById(R.id.device_selection_edittext)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mSuggestions.setSuggestionsFromQuery(s.toString());
            }
        });
        findViewById(R.id.device_selection_apply).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_SELECTED, mSuggestions.getSelectedSuggestion()));
            finish();
        });
        mSuggestions.setSuggestionsFromQuery(null);
    }
}
