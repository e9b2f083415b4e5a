package app.settings

import android.content.Context
import android.content.SharedPreferences
import app.prefs.delegate.StringPrefDelegate
import app.prefs.property.typed.BooleanPreference
import app.prefs.property.typed.IntPreference
import app.prefs.property.typed.StringPreference
import app.prefs.store.BasePreferenceStore
import app.prefs.store.ContextPreferencesStore
import kotlin.properties.ReadWriteProperty
import kotlinx.coroutines.GlobalScope

/**
 * Each typed preference is cast to this type to be used with by; the cast is unchecked, hence the
 * suppression.
 */
private typealias Setting<T> = ReadWriteProperty<BasePreferenceStore<SharedPreferences>, T>

/**
 * The app's settings, kept in the context's default preferences file.
 */
@Suppress("UNCHECKED_CAST")
class SettingsStore(context: Context) : ContextPreferencesStore(context, null, 1, 0, true, GlobalScope, 10, null, 0) {
    /** "auto" follows the system; otherwise a language code, with an optional "_COUNTRY". */
    var language: String by (StringPreference<SharedPreferences>("language", "auto") as Setting<String>)
    var loggingEnabled: Boolean by (BooleanPreference<SharedPreferences>("loggingEnabled", false) as Setting<Boolean>)
    var advancedLogging: Boolean by (BooleanPreference<SharedPreferences>("advancedLogging", false) as Setting<Boolean>)
    /** Seconds an answer may be cached. */
    var positiveTtl: Int by (IntPreference<SharedPreferences>("positiveTtl", 3600) as Setting<Int>)
    /** Seconds an NXDOMAIN answer may be cached. */
    var negativeTtl: Int by (IntPreference<SharedPreferences>("negativeTtl", 60) as Setting<Int>)
    /** Server information JSON of the DNS-over-HTTPS server to use; none means known server 0. */
    var serverJson: String? by StringPrefDelegate("serverJson")
    /** DNS server the captive-portal bypass sends to; none means the network's first DNS server. */
    var captivePortalDnsServer: String? by StringPrefDelegate("captivePortalDnsServer")
    // Used with captivePortalDnsServer; 53 is the standard DNS port.
    var captivePortalDnsPort: Int by (IntPreference<SharedPreferences>("captivePortalDnsPort", 53) as Setting<Int>)
    /** Probe URL of the captive-portal check; none means the handle's own. */
    var captivePortalUrl: String? by StringPrefDelegate("captivePortalUrl")
    /** Serve DNS clients at the address and port below instead of running the VPN. */
    var dnsServerMode: Boolean by (BooleanPreference<SharedPreferences>("dnsServerMode", false) as Setting<Boolean>)
    // Loopback by default, so only clients on this device reach the server.
    var dnsServerAddress: String by (StringPreference<SharedPreferences>("dnsServerAddress", "127.0.0.1") as Setting<String>)
    // Above 1023, so an app can bind it without privilege.
    var dnsServerPort: Int by (IntPreference<SharedPreferences>("dnsServerPort", 10053) as Setting<Int>)
}
