/*
 * Displays the fields of a TLS certificate, its subject and issuer names plus its validity dates,
 * in a layout that initUI inflates once. Each setter looks up its TextView by id in that layout
 * and writes one value. All three constructors end in initUI, so the layout exists before any
 * setter can be called.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.cewe.applib.core.R;

import java.util.Date;

public class ViewSSLInformation extends FrameLayout {
    /**
     * Root of the inflated layout; every setter searches for its ids here.
     */
    private ViewGroup mContent;
    public ViewSSLInformation(Context context) {
        super(context);
      initUI();
    }

    public ViewSSLInformation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    public ViewSSLInformation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI();
    }

    private void initUI() {
        // Inflated without a parent, so layout_ attributes on the layout's root are ignored and
        // addView gives it this frame's default layout parameters.
        mContent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.ssl_information, null);
        addView(mContent);
    }

    /**
     * The string is passed to setText unchanged, so a null value shows an empty field.
     */
    public void setIssuedToCommonName(String issuedToCommonName) {
        AppCompatTextView ssl_info_common_name = mContent.findViewById(R.id.ssl_info_issues_to_common_name);
        ssl_info_common_name.setText(issuedToCommonName);
    }

    public void setIssuedToOrganizationName(String issuedToOrganizationName) {
        AppCompatTextView ssl_info_to_organization = mContent.findViewById(R.id.ssl_info_issues_to_organization);
        ssl_info_to_organization.setText(issuedToOrganizationName);
    }

    public void setIssuedToOrganizationalUnitName(String issuedToOrganizationalUnitName) {
        AppCompatTextView ssl_info_to_organizational_unit = mContent.findViewById(R.id.ssl_info_issues_to_organizational_unit);
        ssl_info_to_organizational_unit.setText(issuedToOrganizationalUnitName);
    }
    public void setIssuedByCommonName(String issuedByCommonName) {
        AppCompatTextView ssl_info_by_common_name = mContent.findViewById(R.id.ssl_info_issued_by_common_name);
        ssl_info_by_common_name.setText(issuedByCommonName);
    }

    public void setIssuedByOrganizationName(String issuedByOrganizationName) {
        AppCompatTextView ssl_info_by_organization = mContent.findViewById(R.id.ssl_info_issued_by_organization);
        ssl_info_by_organization.setText(issuedByOrganizationName);
    }

    public void setIssuedByOrganizationalUnitName(String issuedByOrganizationalUnitName) {
        AppCompatTextView ssl_info_by_organizational_unit = mContent.findViewById(R.id.ssl_info_issued_by_organizational_unit);
        ssl_info_by_organizational_unit.setText(issuedByOrganizationalUnitName);
    }
    /**
     * The date is shown with Date.toString, which uses the default time zone and a fixed format; a
     * null date throws NullPointerException.
     */
    public void setValidNotAfterDate(Date validNotAfterDate) {
        AppCompatTextView ssl_info_valid_not_after = mContent.findViewById(R.id.ssl_info_common_valid_not_after);
        ssl_info_valid_not_after.setText(validNotAfterDate.toString());
    }

    public void setValidNotBeforeDate(Date validNotBeforeDate) {
        AppCompatTextView ssl_info_valid_not_before = mContent.findViewById(R.id.ssl_info_common_valid_not_before);
        ssl_info_valid_not_before.setText(validNotBeforeDate.toString());
    }
}
