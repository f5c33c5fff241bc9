package account

import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * Preference keys of the three stored settings written by CoroutineBodies body 5.
 */
object StoredPreferenceKeys {
    /**
     * These key names are what is written to disk, so renaming one loses the values already saved
     * under the old name.
     */
    val primaryText = stringPreferencesKey("primary_text")
    val secondaryText = stringPreferencesKey("secondary_text")
    val number = intPreferencesKey("number")
}
