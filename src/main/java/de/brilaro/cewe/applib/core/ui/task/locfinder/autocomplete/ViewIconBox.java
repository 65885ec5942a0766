package de.brilaro.cewe.applib.core.ui.task.locfinder.autocomplete;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.brilaro.cewe.applib.core.R;

/**
 * Implementation of a {@link LinearLayout} to display a textfield and a clear icon next to it.
 *
 * The textfield is a child of this view and its background is removed.
 * The visibility of the clear icon depends on whether the textfield is focused and whether it contains text.
 */
public final class ViewIconBox<V extends EditText> extends LinearLayout {

    // View to display.
    private final V mChild;

    // ClearIcon to display.
    private final ImageView mIcon;

    /**
     * Constructor.
     *
     * @param context {@link Context}
     * @param child view to display.
     */
    public ViewIconBox(Context context, final V child) {
        super(context);

        mChild = child;

        // setBackground exists only from API 16 (Jelly Bean). On older versions the child keeps
        // its background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            child.setBackground(null);
        }

        // Display has focus: show clearIcon, if length of text is > 0.
        // Display has no focus: hide clearIcon.
        child.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // mIcon is assigned further down in this constructor. No focus or text change may
                // reach these listeners before that assignment.
                if(hasFocus && mChild.getText().length() > 0 ) {
                    mIcon.setVisibility(VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so the text field's width
                    // does not change.
                    mIcon.setVisibility(INVISIBLE);
                }
            }
        });

        // Show clearIcon while the text is not empty.
        child.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int previous, int now) {
                // Length of the text after the pending change.
                if(charSequence.length() - previous + now > 0) {
                    // Typing one character into an empty field gives 0 - 0 + 1 = 1, so the icon is
                    // shown. Deleting both characters of "ab" gives 2 - 2 + 0 = 0, so it is
                    // hidden.
                    mIcon.setVisibility(VISIBLE);
                } else {
                    mIcon.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Setup LinearLayout.
        setOrientation(HORIZONTAL);
        // Weight 1 lets the field take all width left over by the wrap-content icon.
        LayoutParams childLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        addView(child, childLayoutParams);

        // Create clear icon.
        mIcon = new ImageView(getContext());
        mIcon.setImageResource(R.drawable.global_ic_action_remove);
        mIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the TextWatcher, which hides the icon.
                mChild.setText("");
            }
        });

        mIcon.setAlpha(1.0f);

        LayoutParams iconLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(mIcon, iconLayoutParams);
    }

    /**
     * Retrieve underlying view.
     *
     * @return {@link EditText}
     */
    public V getChild() {
        return mChild;
    }
}
