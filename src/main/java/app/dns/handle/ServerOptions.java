package app.dns.handle;

/**
 * What a DNS server's operator states about it.
 */
public final class ServerOptions {
    public final OptionalFlag isFree;
    public final OptionalFlag usableWithoutLogin;
    public final OptionalFlag tracksUsers;
    public final OptionalFlag usesAnycast;
    public final boolean experimental;
    public final String privacyPolicyUrl;

    /** Bits 1 to 8 of mask default the flags to UNKNOWN, 16 experimental to false, 32 the URL to null. */
    public ServerOptions(OptionalFlag isFree, OptionalFlag usableWithoutLogin, OptionalFlag tracksUsers, OptionalFlag usesAnycast,
            boolean experimental, String privacyPolicyUrl, int mask) {
        this.isFree = (mask & 1) != 0 ? OptionalFlag.UNKNOWN : isFree;
        this.usableWithoutLogin = (mask & 2) != 0 ? OptionalFlag.UNKNOWN : usableWithoutLogin;
        this.tracksUsers = (mask & 4) != 0 ? OptionalFlag.UNKNOWN : tracksUsers;
        this.usesAnycast = (mask & 8) != 0 ? OptionalFlag.UNKNOWN : usesAnycast;
        // Bit 16 forces false; otherwise the argument stands. Example: mask 33 gives isFree
        // UNKNOWN and a null URL.
        this.experimental = (mask & 16) == 0 && experimental;
        this.privacyPolicyUrl = (mask & 32) != 0 ? null : privacyPolicyUrl;
    }
}
