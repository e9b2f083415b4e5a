/*
 * Checks three DNS helpers against fresh settings: the logger's minimum level and tag, how the TTL
 * policy chooses between the positive and negative TTL by response code, and capability lookup by
 * name regardless of case.
 */
package app.dns;

import static org.junit.Assert.*;

import android.content.Context;

import app.dns.handle.DnsCapabilities;
import app.dns.proxy.DnsTtlPolicy;
import app.dns.proxy.VpnLogger;
import app.settings.SettingsStore;
import app.settings.TestSettings;

import java.util.logging.Level;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.minidns.dnsmessage.DnsMessage;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DnsHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loggerLevelFollowsTheSettings() {
        SettingsStore settings = TestSettings.fresh(context);
        // Each logger reads the settings when it is built, so a new one is made after every
        // change.
        assertEquals(Level.OFF, new VpnLogger(context).minLevel);
        settings.setLoggingEnabled(true);
        assertEquals(Level.INFO, new VpnLogger(context).minLevel);
        // Advanced logging, on top of plain logging, lowers the minimum to FINE.
        settings.setAdvancedLogging(true);
        VpnLogger logger = new VpnLogger(context);
        assertEquals(Level.FINE, logger.minLevel);
        assertTrue(logger.tag.matches("[a-z]{6}"));
    }

    @Test
    public void ttlPolicyUsesTheNegativeTtlForNxdomain() {
        SettingsStore settings = TestSettings.fresh(context);
        settings.setPositiveTtl(120);
        settings.setNegativeTtl(7);
        DnsTtlPolicy policy = new DnsTtlPolicy(context);
        DnsMessage query = DnsMessage.builder().setQuestion(new org.minidns.dnsmessage.Question("a.test", org.minidns.record.Record.TYPE.A)).build();
        // Two responses to one question differ only in their code, and the null arguments show the
        // choice needs nothing but the response.
        assertEquals(7, policy.ttlFor(query.getResponseBuilder(DnsMessage.RESPONSE_CODE.NX_DOMAIN).build(), null, null, null));
        assertEquals(120, policy.ttlFor(query.getResponseBuilder(DnsMessage.RESPONSE_CODE.NO_ERROR).build(), null, null, null));
    }

    @Test
    public void capabilitiesAreFoundByNameIgnoringCase() {
        assertSame(DnsCapabilities.BlockAdsCapability.INSTANCE, DnsCapabilities.findByName("block_ads"));
        assertSame(DnsCapabilities.BlockMalwareCapability.INSTANCE, DnsCapabilities.findByName("BLOCK_MALWARE"));
        // The capability's own name in lower case must still find it.
        assertSame(DnsCapabilities.DnssecCapability.INSTANCE, DnsCapabilities.findByName(DnsCapabilities.DnssecCapability.INSTANCE.getName().toLowerCase()));
        // An unknown name gives null rather than an exception.
        assertNull(DnsCapabilities.findByName("NO_SUCH_THING"));
    }
}
