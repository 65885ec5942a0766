// Part of the stand-in for androidx.emoji:emoji 1.x: the glyph data an EmojiSpan draws with.
package androidx.emoji.text;

import android.graphics.Typeface;

public class EmojiMetadata {
    private final Typeface mTypeface;
    private final int mId;

    EmojiMetadata(Typeface typeface, int id) {
        mTypeface = typeface;
        mId = id;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public int getId() {
        return mId;
    }
}
