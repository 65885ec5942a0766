package de.brilaro.android.emojicompat

private const val PICTOGRAPH =
    "[\\x{1F000}-\\x{1FAFF}\\x{2600}-\\x{27BF}\\x{231A}\\x{231B}\\x{2328}\\x{23CF}\\x{23E9}-\\x{23FA}" +
        "\\x{2194}-\\x{2199}\\x{21A9}\\x{21AA}\\x{203C}\\x{2049}\\x{25AA}\\x{25AB}\\x{25B6}\\x{25C0}\\x{25FB}-\\x{25FE}" +
        "\\x{2B05}-\\x{2B07}\\x{2B1B}\\x{2B1C}\\x{2B50}\\x{2B55}\\x{3030}\\x{303D}]"
private const val MODIFIER = "[\\x{FE0F}\\x{20E3}\\x{1F3FB}-\\x{1F3FF}\\x{E0020}-\\x{E007F}]"

/**
 * Matches Unicode emoji sequences: keycaps, flags (pairs of regional indicators) and pictographs
 * with their variation selectors, skin tones, tags and zero-width-joined parts.
 */
val emojiRegex: Regex = Regex(
    "[#*0-9]\\x{FE0F}?\\x{20E3}" +
        "|[\\x{1F1E6}-\\x{1F1FF}]{2}" +
        "|[\\x{00A9}\\x{00AE}\\x{2122}]\\x{FE0F}" +
        "|$PICTOGRAPH(?:$MODIFIER|\\x{200D}$PICTOGRAPH)*"
)
