package com.example.handle;

import org.minidns.dnsmessage.DnsMessage;
import org.minidns.dnsmessage.Question;
import org.minidns.dnsname.DnsName;
import org.minidns.record.Record;

/**
 * Decides which questions a DNS cache keeps and for how long it keeps each answer record.
 */
public interface DnsCacheControl {
    /**
     * Asked once per record, so records of one answer may be kept for different times.
     */
    long ttlFor(DnsMessage answerMessage, DnsName dnsName, Record.TYPE type, Record<?> record);

    /**
     * A question it rejects is neither cached nor looked up in the cache.
     */
    boolean accepts(Question question);
}
