/*
 * Search form with one zip-or-city text field and a search button, inflated from
 * form_search_address and wrapped in a vertical LinearLayout. Callers read or set the text and
 * attach their own listener to the exposed button.
 */
package de.brilaro.cewe.applib.core.ui.task.locfinder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.brilaro.cewe.applib.core.R;

class FormSearchAddress extends LinearLayout {

    private EditText mEtZipCity;
    private Button mBtnSearch;

    public FormSearchAddress(Context context) {
        super(context);
        setOrientation(VERTICAL);

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so layout params are set explicitly: full width, with height
        // wrapping the content.
        View fullView = vi.inflate(R.layout.form_search_address, null);

        fullView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mEtZipCity = (EditText) fullView.findViewById(R.id.et_zip_city);
        mBtnSearch = (Button) fullView.findViewById(R.id.bt_search);

        addView(fullView);
    }

    public String getZipCity() {
        return mEtZipCity.getText().toString();
    }

    public void setZipCity(String zip) {
        mEtZipCity.setText(zip);
    }

    public void resetAll() {
        // Setting null text leaves the field empty.
        mEtZipCity.setText(null);
    }

    public Button getButtonSearch() {
        return mBtnSearch;
    }

}
