package app.dns.proxy;

import android.content.Context;

import app.dns.main.DebugNotifier;
import app.proxy.net.ErrorListener;
import app.proxy.net.ForwardedPacket;
import app.proxy.net.ProxyLogger;
import app.settings.AppSettings;
import kotlin.ExceptionsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.random.Random;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * A [ProxyLogger] which logs errors when request errors occur.
 */
public final class VpnLogger extends ProxyLogger implements ErrorListener {
    /**
     * The [Context] used for logging.
     */
    public final Context context;
    /**
     * The random identifying tag added to every logged message.
     */
    public final String tag;

    /**
     * Creates a new instance using the given [context]; the level follows the logging preferences.
     */
    public VpnLogger(final Context context) {
        // Advanced logging takes precedence over plain logging: FINE if advanced, else INFO if
        // enabled, else OFF.
        super(AppSettings.get(context).getAdvancedLogging() ? Level.FINE : AppSettings.get(context).getLoggingEnabled() ? Level.INFO : Level.OFF);
        this.context = context;
        // Random lowercase letters, one per value of the range
        final IntProgression range = new IntRange(0, 5);
        // The capacity is only a presizing hint; the loop below fills the list, whatever the hint
        // is.
        final ArrayList<Character> letters = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
        final Iterator<Integer> iterator = range.iterator();
        while (iterator.hasNext()) {
            iterator.next();
            // Picks a lowercase ASCII letter, since 97 is 'a' and 122 is 'z'.
            letters.add((char) Random.Default.nextInt(97, 122));
        }
        // Joins the letters with no separator, giving a short random tag that tells this logger's
        // messages apart.
        this.tag = CollectionsKt.joinToString(letters, "", "", "", -1, "...", null);
    }

    /**
     * Logs the error the given question failed with, if there is one.
     */
    @Override
    public void onPacketError(final ForwardedPacket question, final Throwable stateFailIfNull) {
        if (stateFailIfNull != null) {
            final Level lv = Level.INFO;
            // Logs only when INFO is at or above the configured minimum level, so OFF or a level
            // above INFO suppresses it.
            if (compareLevels(lv, super.minLevel) >= 0) {
                DebugNotifier.log(context, "A request failed: " + ExceptionsKt.stackTraceToString(stateFailIfNull), tag + ", VPN-LIBRARY");
            }
        }
    }

    /**
     * Reports the given [ex] if it is critical or at warning level, otherwise logs it
     * if the current logging level allows INFO.
     */
    @Override
    public void onError(final Exception ex, final boolean critical, final Level level) {
        // Critical or WARNING errors are always reported, whatever the logging level.
        if (critical || Level.WARNING.equals(level)) {
            DebugNotifier.reportError(context, ex, null, 2);
        } else {
            final Level lv = Level.INFO;
            if (compareLevels(lv, super.minLevel) >= 0) {
                DebugNotifier.log(context, ExceptionsKt.stackTraceToString(ex), tag + ", VPN-LIBRARY, " + level);
            }
        }
    }

    /**
     * Logs the given [message] using the context.
     */
    @Override
    public void logMessage(final String message, final Level level) {
        // No level check here, so filtering is expected to happen before this is called.
        DebugNotifier.log(context, message, tag + ", VPN-LIBRARY, " + level);
    }

    /**
     * Logs the given [messageSupplier] using the context.
     */
    @Override
    public void logLazy(final Function0<String> messageSupplier, final Level level) {
        DebugNotifier.log(context, messageSupplier.invoke(), tag + ", VPN-LIBRARY, " + level);
    }
}
