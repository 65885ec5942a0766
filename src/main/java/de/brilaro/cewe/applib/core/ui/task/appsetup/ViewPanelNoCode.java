/*
 * Builds a vertical panel with a message and a button below it for going on without a code. The
 * text takes all remaining height and the button keeps its own height, so the button stays at the
 * bottom. Font size depends on whether the screen counts as a tablet. setListener and setEnabled
 * forward to the button so the caller can react to it and disable it.
 */
package de.brilaro.cewe.applib.core.ui.task.appsetup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;

public class ViewPanelNoCode extends LinearLayout {

    private Button mBtnNext;

    public ViewPanelNoCode(Context context) {
        super(context);
        initUI(UIProperties.IsScreenTablet());
    }

    private void initUI(boolean isTabletLayout) {
        Context context = getContext();
        int itemSpacing = UIProperties.dipToPix(10);
        setOrientation(LinearLayout.VERTICAL);


        int fontSize;
        if (isTabletLayout) {
            // Tablets use 18 and phones 14, in the TextView's default text size unit.
            fontSize = 18;
        } else {
            fontSize = 14;
        }
        TextView textPart1 = new TextView(context);
        textPart1.setText(R.string.dialog_no_code_list_message);
        textPart1.setPadding(0, 0, 0, itemSpacing);
        textPart1.setTextSize(fontSize);

        final LinearLayout.LayoutParams
                params1
                = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        addView(textPart1, params1);

        mBtnNext = new Button(context);
        mBtnNext.setText(R.string.dialog_btn_with_nocode_list);

        final LinearLayout.LayoutParams
                params2
                = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.RIGHT;
        params2.weight = 0.0f;
        addView(mBtnNext, params2);

    }

    public void setListener(View.OnClickListener listener) {
        // Sets the button's click listener, replacing any listener set before.
        mBtnNext.setOnClickListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The button is enabled and disabled together with the panel, since disabling only the
        // panel would leave the button clickable.
        mBtnNext.setEnabled(enabled);
    }
}
