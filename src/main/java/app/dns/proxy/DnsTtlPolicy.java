/*
 * Supplies cache lifetimes for DNS answers from two TTLs read from app settings once, at
 * construction, so later settings changes only take effect in a new instance.
 */
package app.dns.proxy;

import android.content.Context;

import app.settings.SettingsStore;
import app.settings.AppSettings;
import com.example.handle.DnsCacheControl;

import org.minidns.dnsmessage.DnsMessage;
import org.minidns.dnsmessage.Question;
import org.minidns.dnsname.DnsName;
import org.minidns.record.Record;

public final class DnsTtlPolicy implements DnsCacheControl {
    public DnsTtlPolicy(Context context) {
        SettingsStore settings = AppSettings.get(context);
        long positive = settings.getPositiveTtl();
        this.positiveTtl = positive;

        // Each TTL comes from its own settings lookup on the same context.
        SettingsStore negativeSettings = AppSettings.get(context);
        long negative = negativeSettings.getNegativeTtl();
        this.negativeTtl = negative;
    }

    public final long positiveTtl;
    public final long negativeTtl;

    @Override
    public long ttlFor(DnsMessage answerMessage, DnsName dnsName, Record.TYPE type, Record<?> record) {
        // NXDOMAIN answers use the negative TTL, everything else the positive one
        return answerMessage.responseCode == DnsMessage.RESPONSE_CODE.NX_DOMAIN ? negativeTtl : positiveTtl;
    }

    @Override
    public boolean accepts(Question question) {
        // Every question is accepted, whatever its name or type.
        return true;
    }
}
