/*
 * Declares a store over the default shared preferences with one property per delegate kind, each
 * bound to a key spelled like the property, so that PreferenceStoreTest can read and write every
 * kind.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.prefs.delegate.IntPrefDelegate
import app.prefs.delegate.LongPrefDelegate
import app.prefs.delegate.StringPrefDelegate
import app.prefs.property.typed.BooleanPreference
import app.prefs.property.typed.EnumPreference
import app.prefs.property.typed.IntPreference
import app.prefs.property.typed.StringPreference
import app.prefs.property.typed.StringSetPreference
import app.prefs.store.BasePreferenceStore
import app.prefs.store.ContextPreferencesStore
import app.prefs.store.PreferenceDelegate
import kotlin.properties.ReadWriteProperty
import kotlinx.coroutines.GlobalScope

/**
 * The delegate type that this store's properties need; the typed preference classes are cast to
 * it.
 */
typealias P<T> = ReadWriteProperty<BasePreferenceStore<SharedPreferences>, T>

enum class Mode { FAST, SLOW }

/** A store with one property of every delegate kind. */
@Suppress("UNCHECKED_CAST")
class TestStore(context: Context, version: Int = 1, listener: Function3<*, *, *, *>? = null) :
    ContextPreferencesStore(context, null, version, 0, true, GlobalScope, 10, listener, 0) {
    var flag: Boolean by (BooleanPreference<SharedPreferences>("flag", true) as P<Boolean>)
    var count: Int by (IntPreference<SharedPreferences>("count", 7) as P<Int>)
    var name: String by (StringPreference<SharedPreferences>("name", "none") as P<String>)
    /**
     * The enum class lets the stored name be turned back into a constant; a name that matches no
     * constant reads as SLOW.
     */
    var mode: Mode by EnumPreference(Mode::class.java, "mode", Mode.SLOW)
    var tags: Set<String> by StringSetPreference("tags", setOf("a"))
    var optInt: Int? by IntPrefDelegate("optInt")
    var optLong: Long? by LongPrefDelegate("optLong")
    var optString: String? by StringPrefDelegate("optString")
    /**
     * Wraps the nullable string delegate with the default "first"; with true, the tests expect
     * reading that default to store it.
     */
    var persisted: String by PreferenceDelegate(StringPrefDelegate("persisted"), true, "first")
}
