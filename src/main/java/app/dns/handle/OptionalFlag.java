package app.dns.handle;

/**
 * A yes/no property of a server that may also be only likely, or not known.
 */
public enum OptionalFlag {
    YES,
    NO,
    /**
     * Stated as likely, without confirmation.
     */
    LIKELY_YES,
    UNKNOWN
}
