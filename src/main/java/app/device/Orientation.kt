package app.device

/**
 * Mount orientation. [value] is the stored form (mount and session stores), [apiValue] the form
 * sent to the server at login.
 */
enum class Orientation(val value: String, val apiValue: String) {
    LANDSCAPE("landscape", "landscape"),
    PORTRAIT("portrait", "portrait");

    companion object {
        /** Null for a missing or unknown value. */
        @JvmStatic
        fun orientationOrNull(value: String?): Orientation? {
            // Trimmed and lowercased first, so " Portrait " and "PORTRAIT" both match; either the
            // stored form or the API form is accepted.
            val text = value?.trim()?.lowercase() ?: return null
            return entries.firstOrNull { it.value == text || it.apiValue == text }
        }

        /** Unknown or missing values read as landscape. */
        @JvmStatic
        fun fromValue(value: String?): Orientation = orientationOrNull(value) ?: LANDSCAPE
    }
}
