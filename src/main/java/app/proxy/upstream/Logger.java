package app.proxy.upstream;

/**
 * A named log tag.
 */
public final class Logger {
    public final String name;

    public Logger(String name) {
        // Kept as given, with no check or trimming.
        this.name = name;
    }
}
