/*
 * Defines the built-in DNS filter capabilities as singleton classes, each reporting a fixed name
 * and description from a CapabilityInfo, and offers a lookup from a name string to one of them.
 * findByName searches only twelve of the fifteen classes. NoCensorship, StrictSni and
 * PrivacyFocused are reachable through their INSTANCE fields but never by name.
 */
package app.dns.handle;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DnsCapabilities {

    /**
     * Builds a fresh list on every call and returns the first entry whose name equals the argument
     * ignoring case, or null if none does. For example, "block_phishing_sites" returns
     * BlockPhishingCapability.INSTANCE, while "BLOCK_PHISHING" returns null because names are
     * compared whole.
     */
    public static final DnsFilter findByName(final String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        for (DnsFilter capability : CollectionsKt.listOf(new DnsFilter[]{
                BlockMaliciousCapability.INSTANCE,
                BlockAdsCapability.INSTANCE,
                BlockTrackingCapability.INSTANCE,
                BlockMalwareCapability.INSTANCE,
                BlockPornCapability.INSTANCE,
                BlockPhishingCapability.INSTANCE,
                DnssecCapability.INSTANCE,
                EdnsClientSubnetCapability.INSTANCE,
                BlockExplicitCapability.INSTANCE,
                SafeSearchCapability.INSTANCE,
                BlockMixedContentCapability.INSTANCE,
                BlockProxiesCapability.INSTANCE})) {

            // Matches against getName, not the class name, and calls it on each entry until one
            // matches, so a miss costs twelve comparisons.
            if (StringsKt.equals(capability.getName(), name, true)) {
                return capability;
            }
        }
        return null;

    }

    /**
     * Each nested class follows this shape: INSTANCE is created when the class is first loaded,
     * and getName and getDescription read its info. The implicit constructor stays public and
     * equality is not overridden, so a separately constructed object is not equal to INSTANCE.
     */
    public static final class BlockMaliciousCapability implements DnsFilter {
        public static final BlockMaliciousCapability INSTANCE = new BlockMaliciousCapability();
        public final CapabilityInfo info = (new CapabilityInfo("BLOCK_MALICIOUS", "Describes the ability of a Dns server to block malicious domains, without specifying exactly what is blocked"));

        @Override
        public String getDescription() {
            return info.description;
        }

        @Override
        public String getName() {
            return info.name;
        }
    }

    //region BLOCKING
    public static final class BlockAdsCapability implements DnsFilter {
        /**
         * Matched by findByName as BLOCK_ADS in any letter case, for example "block_ads" or
         * "Block_Ads".
         */
        public static final BlockAdsCapability INSTANCE = new BlockAdsCapability();
        public final CapabilityInfo info = (new CapabilityInfo("BLOCK_ADS", "Describes the ability of a Dns server to block ads"));

        @Override
        public String getDescription() {
            return info.description;
        }

        @Override
        public String getName() {
            return info.name;
        }
    }

    /**
     * Named BLOCK_TRACKING; the lookup returns at this entry for any casing of that name without
     * checking later ones.
     */
    public static final class BlockTrackingCapability implements DnsFilter {
        public static final BlockTrackingCapability INSTANCE = new BlockTrackingCapability();
        public final CapabilityInfo info = (new CapabilityInfo("BLOCK_TRACKING", "Describes the ability of a Dns server to block tracking"));

        @Override
        public String getDescription() {
            return info.description;
        }

        @Override
        public String getName() {
            return info.name;
        }
    }

    /**
     * Kept apart from BlockMaliciousCapability: "BLOCK_MALWARE" finds this class, and
     * "BLOCK_MALICIOUS" finds the other.
     */
    public static final class BlockMalwareCapability implements DnsFilter {
        public static final BlockMalwareCapability INSTANCE = new BlockMalwareCapability();
        public final CapabilityInfo info = (new CapabilityInfo("BLOCK_MALWARE", "Describes the ability of a Dns server to block malware"));

        @Override
        public String getDescription() {
            return info.description;
        }

        @Override
        public String getName() {
            return info.name;
        }
    }

    /**
     * Found under BLOCK_PORN; BLOCK_EXPLICIT is a separate class with no link to this one in the
     * code.
     */
    public static final class BlockPornCapability implements DnsFilter {
        public static final BlockPornCapability INSTANCE = new BlockPornCapability();
        public final CapabilityInfo info = (new CapabilityInfo("BLOCK_PORN", "Describes the ability of a Dns server to block porn"));

        @Override
        public String getDescription() {
            return info.description;
        }

        @Override
        public String getName() {
            return info.name;
        }
    }

    /**
     * Its name carries a _SITES suffix that the class name lacks, so lookups must use
     * BLOCK_PHISHING_SITES.
     */
    public static final class BlockPhishingCapability implements DnsFilter {
        public static final BlockPhishingCapability INSTANCE = new BlockPhishingCapability();
        public final CapabilityInfo info = (new CapabilityInfo("BLOCK_PHISHING_SITES", "Describes the ability of a Dns server to block phishing sites"));

        @Override
        public String getDescription() {
            return info.description;
        }

        @Override
        public String getName() {
            return info.name;
        }
    }
    //endregion

    //region ADDITIONAL CAPABILITIES
    public static final class DnssecCapability implements DnsFilter {
        /**
         * Found as DNSSEC in any case; the class carries only that label and its text and performs
         * no validation.
         */
        public static final DnssecCapability INSTANCE = new DnssecCapability();
        public final CapabilityInfo info = (new CapabilityInfo("DNSSEC", "Describes that the Dns server implements DNSSEC"));

        @Override
        public String getDescription() {
            return info.description;
        }

        @Override
        public String getName() {
            return info.name;
        }
    }

    /**
     * Looked up as EDNS_CLIENT_SUBNET with underscores; "EDNS-CLIENT-SUBNET" returns null because
     * only letter case is ignored.
     */
    public static final class EdnsClientSubnetCapability implements DnsFilter {
        public static final EdnsClientSubnetCapability INSTANCE = new EdnsClientSubnetCapability();
        public final CapabilityInfo info = (new CapabilityInfo("EDNS_CLIENT_SUBNET", "Describes that the server supports the EDNS extension client subnet to make better routing decisions"));

        @Override
        public String getDescription() {
            return info.description;
        }

        @Override
        public String getName() {
            return info.name;
        }
    }
    //endregion

    //region EXTENDED BLOCKING
    public static final class BlockExplicitCapability implements DnsFilter {
        /**
         * Named BLOCK_EXPLICIT and found by findByName, unlike the classes in the last region
         * below.
         */
        public static final BlockExplicitCapability INSTANCE = new BlockExplicitCapability();
        public final CapabilityInfo info = new CapabilityInfo("BLOCK_EXPLICIT", "Describes the ability of a Dns server to block explicit sites (soft porn etc.)");

        @Override
        public String getDescription() {
            return info.description;
        }

        @Override
        public String getName() {
            return info.name;
        }
    }

    /**
     * Lookups must use ENABLES_SAFESEARCH, since the name differs from the class name.
     */
    public static final class SafeSearchCapability implements DnsFilter {
        public static final SafeSearchCapability INSTANCE = new SafeSearchCapability();
        public final CapabilityInfo info = new CapabilityInfo("ENABLES_SAFESEARCH", "Describes that the DNS server enables safe search for Google and Bing.");

        @Override
        public String getDescription() {
            return info.description;
        }

        @Override
        public String getName() {
            return info.name;
        }
    }

    /**
     * Named BLOCK_MIXED_CONTENT and reachable by name like the other extended-blocking entries.
     */
    public static final class BlockMixedContentCapability implements DnsFilter {
        public static final BlockMixedContentCapability INSTANCE = new BlockMixedContentCapability();
        public final CapabilityInfo info = (new CapabilityInfo("BLOCK_MIXED_CONTENT", "Describes that the DNS server blocks mixed-content sites like Reddit"));

        @Override
        public String getDescription() {
            return info.description;
        }

        @Override
        public String getName() {
            return info.name;
        }
    }

    /**
     * Last entry in the findByName list, so a name that matches nothing is compared against this
     * one before null is returned.
     */
    public static final class BlockProxiesCapability implements DnsFilter {
        public static final BlockProxiesCapability INSTANCE = new BlockProxiesCapability();
        public final CapabilityInfo info = (new CapabilityInfo("BLOCK_PROXIES", "Describes that the DNS server blocks VPN and proxy domains (most likely to prevent bypassing a filter)"));

        @Override
        public String getDescription() {
            return info.description;
        }

        @Override
        public String getName() {
            return info.name;
        }
    }
    //endregion

    //region STRANGE CAPABILITIES
    public static final class NoCensorshipCapability implements DnsFilter {
        /**
         * Absent from the findByName list, so "NO_CENSORSHIP" yields null and code must use
         * INSTANCE directly.
         */
        public static final NoCensorshipCapability INSTANCE = new NoCensorshipCapability();
        public final CapabilityInfo info = (new CapabilityInfo("NO_CENSORSHIP", "The server claims to not censor dns results."));

        @Override
        public String getDescription() {
            return info.description;
        }

        @Override
        public String getName() {
            return info.name;
        }
    }

    /**
     * Also outside the lookup list; STRICT_SNI is reachable only through INSTANCE.
     */
    public static final class StrictSniCapability implements DnsFilter {
        public static final StrictSniCapability INSTANCE = new StrictSniCapability();
        public final CapabilityInfo info = (new CapabilityInfo("STRICT_SNI", "Describes that the server has strict sni enabled, requiring it to be sent with each connection."));

        @Override
        public String getDescription() {
            return info.description;
        }

        @Override
        public String getName() {
            return info.name;
        }
    }

    /**
     * Likewise reachable only via INSTANCE; findByName("PRIVACY_FOCUSED") returns null.
     */
    public static final class PrivacyFocusedCapability implements DnsFilter {
        public static final PrivacyFocusedCapability INSTANCE = new PrivacyFocusedCapability();
        public final CapabilityInfo info = (new CapabilityInfo("PRIVACY_FOCUSED", "Describes that the server does the most to protect the privacy of the user. No logs, no nothing."));

        @Override
        public String getDescription() {
            return info.description;
        }

        @Override
        public String getName() {
            return info.name;
        }
    }
    //endregion
}
