package app.dns.handle;

/**
 * Name and description of a known capability.
 */
public final class CapabilityInfo {
    public final String name;
    public final String description;

    /**
     * Both values are kept as given; nothing checks for null.
     */
    public CapabilityInfo(String name, String description) {
        this.name = name;
        this.description = description;
    }
}
