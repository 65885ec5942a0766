package de.obberix.calvin.naming.geocoder

/**
 * Language of the place names that the reverse geocoders give; [shortCode] is the ISO 639-1 code
 * that the world database's name columns and the geocoding cache carry.
 */
enum class ReverseGeocoderLanguage(val shortCode: String) {
    DE("de"),
    EN("en"),
    FR("fr"),
    IT("it"),
    ES("es"),
    NL("nl"),
}

/** Names missing in the requested language are taken in this one. */
val DEFAULT_LANGUAGE_CODE = ReverseGeocoderLanguage.EN
