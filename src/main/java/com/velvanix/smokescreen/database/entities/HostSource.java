package com.velvanix.smokescreen.database.entities;

/**
 * A source of host rules: a hosts file or a whitelist, by name and location.
 */
public final class HostSource {
    public String name;
    public String source;
    public boolean whitelistSource;
    /** 0 until the database assigns one. */
    public long id;
    /**
     * New sources start enabled.
     */
    public boolean enabled = true;
    /**
     * Boxed, so the column can hold null; the constructor leaves it and checksum null.
     */
    public Integer ruleCount;
    public String checksum;

    public HostSource(String name, String source, boolean whitelistSource) {
        this.name = name;
        this.source = source;
        this.whitelistSource = whitelistSource;
    }
}
