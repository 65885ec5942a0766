/*
 * Aspect-ratio sheet with two buttons, classic and original, each tagged with its ratio. A click
 * leaves only that button selected, swaps the explanatory text and notifies the listener.
 * selectAspectRatio applies the same visual state from code without notifying anyone. The close
 * button toggles the sheet through the base class.
 */
package de.brilaro.cewe.applib.print.ui.task.c_editprints.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.prints.model.PrintAspectRatio;

public class ViewBottomSheetAspectRatio extends ViewBottomSheet {

    private PrintAspectRatio mSelectedAspectRatio;
    private OnAspectRatioSelected mOnAspectRatioSelected;

    private TextView mDescriptionText;
    private ViewGroup mButtonLayout;

    public ViewBottomSheetAspectRatio(Context context) {
        super(context);
        init();
    }

    public ViewBottomSheetAspectRatio(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewBottomSheetAspectRatio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated without attaching, so the root is added only after all listeners are wired.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.bottom_sheet_aspect_ratio, this, false);

        // Setup layout vars
        mButtonLayout = layout.findViewById(R.id.button_layout);
        View buttonOriginal = layout.findViewById(R.id.button_original);
        View buttonClassic = layout.findViewById(R.id.button_classic);
        mDescriptionText = layout.findViewById(R.id.ratio_description_text);
        View closeButton = layout.findViewById(R.id.button_close);

        // Set on click listener
        closeButton.setOnClickListener(view -> toggleBottomSheet());

        setupButton(buttonClassic, PrintAspectRatio.CLASSIC);
        setupButton(buttonOriginal, PrintAspectRatio.ORIGINAL);

        addView(layout);
    }

    private void setupButton(View view, PrintAspectRatio format) {
        // The enum tag lets selectAspectRatio find this button through findViewWithTag.
        view.setTag(format);
        view.setOnClickListener(v -> {
            mSelectedAspectRatio = format;
            // The clicked view is passed as the exception, so every other button is cleared before
            // this one is marked selected.
            deselectAllButtons(mButtonLayout, view);
            view.setSelected(true);
            switchDescriptionText(format);
            if (mOnAspectRatioSelected != null) {
                mOnAspectRatioSelected.onAspectRatioSelected(mSelectedAspectRatio);
            }
        });
    }

    private void switchDescriptionText(PrintAspectRatio format) {
        // Only the two ratios that have buttons have texts; any other value leaves the text
        // unchanged, and a null format throws in the switch.
        switch (format) {
            case ORIGINAL:
                mDescriptionText.setText(R.string.uis_editprint_aspect_ratio_original_info_text);
                break;
            case CLASSIC:
                mDescriptionText.setText(R.string.uis_editprint_aspect_ratio_classic_info_text);
                break;
        }
    }

    public void setOnAspectRatioSelectedListener(OnAspectRatioSelected listener) {
        mOnAspectRatioSelected = listener;
    }

    /**
     * The format must be CLASSIC or ORIGINAL, the only tagged buttons, or no view is found. The
     * listener is not called, so a selection made from code does not echo back to the caller.
     */
    public void selectAspectRatio(PrintAspectRatio format) {
        mSelectedAspectRatio = format;
        View button = mButtonLayout.findViewWithTag(format);
        button.setSelected(true);
        switchDescriptionText(format);
        deselectAllButtons(mButtonLayout, button);
    }

    public interface OnAspectRatioSelected {

        void onAspectRatioSelected(PrintAspectRatio ratio);
    }
}
