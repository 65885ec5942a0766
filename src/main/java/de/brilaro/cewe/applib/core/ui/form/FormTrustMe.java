/*
 * Wraps a trust checkbox inflated from the form_trustme layout in a vertical LinearLayout and
 * exposes its checked state through isTrusted and setCheckedTrustme.
 */
package de.brilaro.cewe.applib.core.ui.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import de.brilaro.cewe.applib.core.R;

public class FormTrustMe extends LinearLayout
{
    private View mTrustmeData;
    private CheckBox mCbTrustme;

    public FormTrustMe(Context context)
    {
        super(context);

        this.removeAllViews();
        setOrientation(VERTICAL);

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added afterwards; the checkbox is looked up by cb_trustme,
        // so the layout must contain that id.
        mTrustmeData = mInflater.inflate(R.layout.form_trustme, null);

        mCbTrustme = (CheckBox) mTrustmeData.findViewById(R.id.cb_trustme);
        addView(mTrustmeData);
    }

    public boolean isTrusted()
    {
        return mCbTrustme.isChecked();
    }

    public void setCheckedTrustme(boolean value)
    {
        mCbTrustme.setChecked(value);
    }

}
