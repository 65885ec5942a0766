// Stand-in for androidx.emoji:emoji-appcompat 1.x (EmojiAppCompatEditText), which the registry does
// not serve: an AppCompatEditText, as the layouts and bindings use it.
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EmojiAppCompatEditText extends AppCompatEditText {
    private int mMaxEmojiCount = Integer.MAX_VALUE;

    public EmojiAppCompatEditText(Context context) {
        super(context);
    }

    public EmojiAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiAppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxEmojiCount(int maxEmojiCount) {
        mMaxEmojiCount = maxEmojiCount;
    }

    public int getMaxEmojiCount() {
        return mMaxEmojiCount;
    }
}
