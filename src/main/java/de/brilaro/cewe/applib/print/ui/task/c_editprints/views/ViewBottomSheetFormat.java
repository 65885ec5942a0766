/*
 * Format sheet that shows a three-column grid with one button per print type passed to
 * setAvailableFormats. Each button is tagged with its type's id, sized to just under a third of
 * the screen width, and labelled with size and product name from UtilPrintInfo. A click leaves
 * only that button selected and reports the type. selectFormat restores a selection from code
 * without notifying, and it can only find buttons after setAvailableFormats has built them.
 */
package de.brilaro.cewe.applib.print.ui.task.c_editprints.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.util.UtilPrintInfo;

import java.util.List;

public class ViewBottomSheetFormat extends ViewBottomSheet {

    private PrintType           mSelectedFormat;
    private OnFormatSelected    mOnFormatSelected;
    private GridLayout          mButtonLayout;

    public ViewBottomSheetFormat(Context context) {
        super(context);
        init();
    }

    public ViewBottomSheetFormat(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewBottomSheetFormat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.bottom_sheet_format, this, false);

        // Setup layout vars
        mButtonLayout = layout.findViewById(R.id.button_layout);
        View closeButton = layout.findViewById(R.id.button_close); // required

        // Set on click listener
        closeButton.setOnClickListener(view -> toggleBottomSheet());

        // Set before any buttons exist because setAvailableFormats reads the column count to work
        // out the rows.
        mButtonLayout.setColumnCount(3);

        addView(layout);
    }

    private void addButton(PrintType format) {
        /* Selektiere das Layout anhand des PrintFormats */
        int layout = UtilPrintInfo.isQuadFormat(format) ?
                R.layout.bottom_sheet_format_button_quad : R.layout.bottom_sheet_format_button;
        /* Erstelle ein Layout auf Basis des übergebenen Layouts */
        ViewGroup button = (ViewGroup) LayoutInflater.from(getContext()).inflate(layout, mButtonLayout, false);
        // Tagged by id rather than by object, so selectFormat matches any type with an equal id.
        button.setTag(format.getId());
        button.setOnClickListener(view -> {
            mSelectedFormat = format;
            deselectAllButtons(mButtonLayout, button);
            button.setSelected(true);
            if (mOnFormatSelected != null) {
                mOnFormatSelected.onFormatSelected(mSelectedFormat);
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Uses the width of the default display, not the width of the sheet.
        windowManager.getDefaultDisplay().getMetrics(metrics);

        /* Setzt die Breite des Format-Buttons auf knapp ein Drittel der Bildschirmbreite, damit alle Buttons gleich groß sind */
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (metrics.widthPixels*0.93/3), ViewGroup.LayoutParams.MATCH_PARENT);
        // Example: a screen 1080 pixels wide gives 1080 × 0.93 / 3 = 334.8, cast down to 334
        // pixels per button.
        button.setLayoutParams(params);

        /* Setzt die Größe im Bild */
        TextView info = button.findViewById(R.id.format_button_inside_text);
        info.setText(UtilPrintInfo.getSmallSideSizeText(getContext(), format));

        /* Setzt den Text unter dem Bild */
        TextView text = button.findViewById(R.id.format_button_text);
        text.setText(UtilPrintInfo.getProductName(getContext(), format));

        mButtonLayout.addView(button);
    }

    public void selectFormat(@Nullable PrintType format) {
        View button = null;
        if (format != null) {
            // An id with no button yields null here, so the format must be in the list last passed
            // to setAvailableFormats.
            button = mButtonLayout.findViewWithTag(format.getId());
            button.setSelected(true);
        }
        // With a null format the call receives an array holding null, not a null array, so the
        // early skip in deselectAllButtons does not apply and every child is visited.
        deselectAllButtons(mButtonLayout, button);
    }

    public void setOnFormatSelectedListener(OnFormatSelected listener) {
        mOnFormatSelected = listener;
    }

    public void setAvailableFormats(@NonNull List<PrintType> list) {
        mButtonLayout.removeAllViews();
        // Rounds up: 7 formats give 6 / 3 + 1 = 3 rows and 6 give 5 / 3 + 1 = 2. An empty list
        // gives -1 / 3 + 1 = 1, since Java truncates toward zero.
        mButtonLayout.setRowCount(((list.size() - 1) / mButtonLayout.getColumnCount()) + 1);
        for (PrintType format : list) {
            addButton(format);
        }
    }

    public interface OnFormatSelected {

        void onFormatSelected(PrintType format);
    }
}
