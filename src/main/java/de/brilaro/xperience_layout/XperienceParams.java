/*
 * Per-child RecyclerView layout parameters carrying one flag that marks a child as starting a new
 * row. When inflated from XML the flag comes from the layout_startsNewRow attribute, and in code
 * it comes from setStartsNewLine; it is false otherwise.
 */
package de.brilaro.xperience_layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.xperiencelayout.R;

public class XperienceParams extends RecyclerView.LayoutParams {
    private boolean mNewLine = false;

    public XperienceParams(int width, int height) {
        super(width, height);
    }

    public XperienceParams(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.Xperience_Layout);
            try {
                mNewLine = a.getBoolean(
                        R.styleable.Xperience_Layout_layout_startsNewRow,
                        false);
            } finally {
                // Recycling in finally releases the styled attribute array even when reading the
                // attribute throws.
                a.recycle();
            }
        }
    }

    public void setStartsNewLine(boolean newLine) {
        mNewLine = newLine;
    }

    public boolean startsNewLine(){
        return mNewLine;
    }
}
