/*
 * Logger base that filters by level. debug, info, infoLazy and warn forward to the abstract sinks
 * only when their level is at or above minLevel, which can be changed at any time.
 */
package app.proxy.net;

import java.util.logging.Level;

import kotlin.jvm.functions.Function0;

public abstract class ProxyLogger {
    public Level minLevel;

    public ProxyLogger(Level minLogLevel) {
        this.minLevel = minLogLevel;
    }

    public abstract void logLazy(Function0<String> message, Level level);

    public abstract void logMessage(String message, Level level);

    /**
     * Returns the difference of the Level.intValue numbers. For example, INFO (800) minus WARNING
     * (900) is -100, so info messages are dropped when minLevel is WARNING.
     */
    public final int compareLevels(Level level, Level otherLevel) {
        return level.intValue() - otherLevel.intValue();
    }

    public final void debug(String message) {
        Level level = Level.FINE;
        if (compareLevels(level, this.minLevel) >= 0) {
            logMessage(message, level);
        }
    }

    public final void info(String message) {
        Level level = Level.INFO;
        if (compareLevels(level, this.minLevel) >= 0) {
            logMessage(message, level);
        }
    }

    /**
     * The message function is passed along unevaluated, and logLazy is not called at all when INFO
     * is filtered out, so a filtered message is never built.
     */
    public final void infoLazy(Function0<String> message) {
        Level level = Level.INFO;
        if (compareLevels(level, this.minLevel) >= 0) {
            logLazy(message, level);
        }
    }

    public final void warn(String message) {
        Level level = Level.WARNING;
        if (compareLevels(level, this.minLevel) >= 0) {
            logMessage(message, level);
        }
    }
}
