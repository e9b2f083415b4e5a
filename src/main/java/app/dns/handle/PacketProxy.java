/*
 * Questions waiting for an answer are kept in a map keyed by their write token's sequence, which
 * ties each one to the handle that took it and to its envelope. dispatch adds entries. onResponse,
 * onPacketError, finish and expire remove them, so whichever comes first settles the question.
 * Every write and token release goes through the tunnel buffer set by onSessionChanged, so a
 * session must be set before packets arrive. Handles are attached on construction and detached in
 * onClosed.
 */
package app.dns.handle;

import android.net.VpnService;

import app.proxy.net.ErrorListener;
import app.proxy.net.ForwardedPacket;
import app.proxy.net.PacketBuffer;
import app.proxy.net.PacketHandler;
import app.proxy.net.ReceivedAnswer;
import app.proxy.net.SocketReader;
import app.proxy.net.WriteToken;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.minidns.dnsmessage.DnsMessage;

/**
 * The tunnel's packet handler for DNS: each UDP packet from the device is read as a DNS question
 * and given to the first handle, by priority, that wants its destination; answers go back to the
 * device in a packet addressed from where the question went.
 */
public class PacketProxy extends PacketHandler {
    /** Questions whose answer is still out are given up after the tunnel's 30 s timeout. */
    private static final long TIMEOUT_MILLIS = 30_000;

    /**
     * Sorted copy of the handles; dispatch asks them in this order.
     */
    public final List<DnsHandle> handles;
    public final VpnService vpnService;
    public final ProxyConfig config;
    public final ConfigSink configSink;
    public final ConfigSource configSource;
    /**
     * One entry per forwarded question, keyed by the sequence of its write token.
     */
    private final Map<Integer, Pending> pending = new ConcurrentHashMap<>();

    private static final class Pending {
        final DnsHandle handle;
        final Envelope envelope;
        /**
         * Creation time, compared by expire against the timeout.
         */
        final long time = System.currentTimeMillis();

        Pending(DnsHandle handle, Envelope envelope) {
            this.handle = handle;
            this.envelope = envelope;
        }
    }

    public PacketProxy(List<? extends DnsHandle> handles, VpnService vpnService, ProxyConfig config, ConfigSink configSink, ConfigSource configSource) {
        // Sorting a copy leaves the caller's list in its own order.
        List<DnsHandle> sorted = new ArrayList<>(handles);
        // A stable sort: handles of the same priority keep the order they were given in.
        sorted.sort(new PriorityComparator<>());
        this.handles = sorted;
        this.vpnService = vpnService;
        this.config = config;
        this.configSink = configSink;
        this.configSource = configSource;
        // Attaching gives each handle an owner, so its forwardPacket can reach forwardUdp.
        for (DnsHandle handle : this.handles) {
            handle.attachPacketProxy(this);
        }
    }

    @Override
    public void onSessionChanged(PacketBuffer buffer) {
        this.tunnel = buffer;
    }

    @Override
    public void onWrite(WriteToken writeToken, byte[] data) throws IOException {
        Envelope envelope = Envelope.parse(data, writeToken);
        // A packet that is not UDP gets no answer, so its token is freed at once.
        if (envelope == null) {
            tunnel.releaseToken(writeToken);
            return;
        }
        dispatch(envelope);
    }

    /** Hands the question in the envelope to the first handle that wants it. */
    protected final void dispatch(Envelope envelope) throws IOException {
        // Stale questions are swept only when a new one arrives, since no timer runs.
        expire();
        DnsMessage question;
        try {
            // A payload that does not parse as DNS frees the token and is dropped.
            question = new DnsMessage(envelope.payload);
        } catch (IOException | RuntimeException notDns) {
            tunnel.releaseToken(envelope.token);
            return;
        }
        for (DnsHandle handle : handles) {
            if (handle.shouldHandleDestination(envelope.destinationAddress, envelope.destinationPort)) {
                // The entry goes in before forwarding, so a handle that answers at once through
                // sendResponse finds and removes it. An upstream answer or error also finds it by
                // sequence.
                pending.put(envelope.token.sequence, new Pending(handle, envelope));
                try {
                    handle.forwardDnsQuestion(envelope.token, question, envelope,
                            handle.getRealDestination(envelope.destinationAddress, envelope.destinationPort));
                } catch (IOException | RuntimeException e) {
                    // A failed forward drops the entry and frees the token, and the error goes to
                    // the tunnel's listener if one is set.
                    finish(envelope);
                    ErrorListener listener = tunnel.proxy == null ? null : tunnel.proxy.errorListener;
                    if (listener != null) {
                        listener.onError(e, false, Level.INFO);
                    }
                }
                return;
            }
        }
        // Reached only when no handle wants the destination.
        tunnel.releaseToken(envelope.token);
    }

    @Override
    public void onResponse(WriteToken writeToken, ReceivedAnswer answer) {
        // An answer whose question has expired or already finished finds no entry and is dropped.
        Pending question = pending.remove(writeToken.sequence);
        if (question == null) {
            return;
        }
        byte[] payload = answer.rawResponse;
        DnsMessage response;
        try {
            response = new DnsMessage(payload);
        } catch (IOException | RuntimeException notDns) {
            return;
        }
        DnsHandle handle = question.handle;
        // The payload is re-encoded only when the handle modifies the response. Otherwise the
        // upstream bytes go out unchanged.
        if (handle.wantsUpstreamResponse(response) && handle.shouldModifyUpstreamResponse(response)) {
            response = handle.modifyUpstreamResponse(response);
            payload = response.toArray();
        }
        if (configSource != null) {
            configSource.deliverResponse(response, ConfigSource.Origin.UPSTREAM);
        }
        writeReply(payload, question.envelope);
    }

    @Override
    public void onPacketError(ForwardedPacket packet, Throwable error) {
        // The upstream error goes to the handle that took the question, and the entry is dropped.
        Pending question = pending.remove(packet.writeToken.sequence);
        if (question != null) {
            question.handle.handleUpstreamError(packet, error);
        }
    }

    @Override
    public void onClosed() {
        for (DnsHandle handle : handles) {
            handle.cleanup();
        }
        pending.clear();
    }

    /** A handle's own answer to a question: sent to the device, and the question is done. */
    public void sendResponse(byte[] dnsPayload, Envelope originalEnvelope) {
        // The reply is written before finish frees the token it came in under.
        writeReply(dnsPayload, originalEnvelope);
        finish(originalEnvelope);
    }

    protected void writeReply(byte[] dnsPayload, Envelope originalEnvelope) {
        // tunnel is read once, so a null check and the write see the same buffer. Without a
        // session the reply is discarded.
        PacketBuffer buffer = tunnel;
        if (buffer != null) {
            buffer.write(originalEnvelope.buildReply(dnsPayload));
        }
    }

    private void finish(Envelope envelope) {
        pending.remove(envelope.token.sequence);
        PacketBuffer buffer = tunnel;
        if (buffer != null) {
            buffer.releaseToken(envelope.token);
        }
    }

    private void expire() {
        long now = System.currentTimeMillis();
        for (Iterator<Pending> it = pending.values().iterator(); it.hasNext(); ) {
            Pending question = it.next();
            // Only entries older than strictly 30,000 ms are removed.
            if (now - question.time > TIMEOUT_MILLIS) {
                it.remove();
                // A token that a forwarded packet holds is released when the tunnel drops it.
                if (tunnel.slots[question.envelope.token.sequence] == question.envelope.token) {
                    tunnel.releaseToken(question.envelope.token);
                }
            }
        }
    }

    /** Sends the packet from a new protected socket; the tunnel polls it for the answer. */
    void forwardUdp(WriteToken writeToken, DatagramPacket packet) throws SocketException {
        // Each question gets a new socket. VpnService.protect keeps its traffic out of the VPN, so
        // it does not loop back into the tunnel.
        DatagramSocket socket = new DatagramSocket();
        if (vpnService != null) {
            vpnService.protect(socket);
        } else {
            tunnel.protectDatagramSocket(socket);
        }
        try {
            socket.send(packet);
        } catch (IOException e) {
            // On a failed send the socket is closed and the error is rethrown as a SocketException
            // that keeps its cause.
            socket.close();
            SocketException failure = new SocketException(e.getMessage());
            failure.initCause(e);
            throw failure;
        }
        // The reader carries the write token, which lets onResponse match the answer to its
        // pending entry by sequence.
        tunnel.addAnswer(new SocketReader<>(writeToken, socket, 4096));
    }
}
