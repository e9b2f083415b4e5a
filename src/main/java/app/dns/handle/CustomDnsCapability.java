/*
 * Holds a custom DNS filter capability as a required name plus an optional description, with value
 * equality so instances compare and hash by content.
 */
package app.dns.handle;

import kotlin.jvm.internal.Intrinsics;

public final class CustomDnsCapability implements DnsFilter {

    public final String name;
    public final String description;

    public CustomDnsCapability(String name, String description) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CustomDnsCapability)) return false;
        final CustomDnsCapability other = (CustomDnsCapability) obj;
        // Names match case-sensitively here, unlike DnsCapabilities.findByName, so "dnssec" and
        // "DNSSEC" give unequal objects.
        if (!Intrinsics.areEqual(name, other.name)) return false;
        if (!Intrinsics.areEqual(description, other.description)) return false;
        return true;

    }

    public int hashCode() {
        // The hash is 31 times the name hash plus the description hash, with 0 for a null
        // description, consistent with equals over both fields.
        int i = name.hashCode() * 31;
        String description = this.description;
        return i + (description == null ? 0 : description.hashCode());

    }

    public String toString() {
        final StringBuilder builder = new StringBuilder("CustomDnsServerCapability(name=");
        builder.append(name);
        builder.append(", description=");
        builder.append((Object) description);
        builder.append(')');
        return builder.toString();

    }
}
