// Part of the stand-in for androidx.emoji:emoji 1.x: finds where an emoji sequence begins and how
// long it is (base pictograph with variation selector, skin tone, keycap, ZWJ joins, tags, flags).
package androidx.emoji.text;

import java.util.Set;

/**
 * Sequences are found from fixed code point ranges, whereas the library matches them against
 * metadata read from the loaded emoji font.
 */
final class EmojiSequences {
    private EmojiSequences() {
    }

    static boolean isPictograph(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
                || cp == 0x231A || cp == 0x231B || cp == 0x2328 || cp == 0x23CF || (cp >= 0x23E9 && cp <= 0x23FA)
                || (cp >= 0x2194 && cp <= 0x2199) || cp == 0x21A9 || cp == 0x21AA || cp == 0x203C || cp == 0x2049
                || cp == 0x25AA || cp == 0x25AB || cp == 0x25B6 || cp == 0x25C0 || (cp >= 0x25FB && cp <= 0x25FE)
                || (cp >= 0x2B05 && cp <= 0x2B07) || cp == 0x2B1B || cp == 0x2B1C || cp == 0x2B50 || cp == 0x2B55
                || cp == 0x3030 || cp == 0x303D;
    }

    private static boolean isRegionalIndicator(int cp) {
        return cp >= 0x1F1E6 && cp <= 0x1F1FF;
    }

    private static boolean isModifier(int cp) {
        return cp == 0xFE0F || cp == 0x20E3 || (cp >= 0x1F3FB && cp <= 0x1F3FF) || (cp >= 0xE0020 && cp <= 0xE007F);
    }

    /** @return the length in chars of the emoji sequence at i, 0 if none starts there */
    static int length(CharSequence s, int i, int end, Set<Integer> defaultStyle) {
        int cp = Character.codePointAt(s, i);
        int j = i + Character.charCount(cp);
        boolean keycapBase = cp == '#' || cp == '*' || (cp >= '0' && cp <= '9');
        if (keycapBase) {
            int k = j;
            if (k < end && s.charAt(k) == 0xFE0F) k++;
            if (k < end && s.charAt(k) == 0x20E3) return k + 1 - i;
            return 0;
        }
        if (isRegionalIndicator(cp)) {
            if (j < end && isRegionalIndicator(Character.codePointAt(s, j))) {
                return j + 2 - i;
            }
            return 0;
        }
        if (!isPictograph(cp) && !defaultStyle.contains(cp)) {
            return 0;
        }
        while (j < end) {
            int next = Character.codePointAt(s, j);
            if (isModifier(next)) {
                j += Character.charCount(next);
            } else if (next == 0x200D && j + 1 < end && isPictograph(Character.codePointAt(s, j + 1))) {
                j += 1 + Character.charCount(Character.codePointAt(s, j + 1));
            } else {
                break;
            }
        }
        return j - i;
    }
}
