package com.example.handle;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import app.dns.handle.ConfigSink;
import app.dns.handle.ConfigSource;
import app.dns.handle.DnsHandle;
import app.dns.handle.Envelope;
import app.dns.handle.PacketProxy;
import app.dns.handle.ProxyConfig;
import app.proxy.net.ErrorListener;
import app.proxy.net.PacketBuffer;
import app.proxy.net.ProxyLogger;
import app.proxy.net.TrafficStats;
import app.proxy.net.TunnelController;
import app.proxy.net.WriteToken;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

/**
 * The packet proxy as a DNS server: DNS clients send their questions over UDP to the bind address
 * and port, and get the handles' answers back there. The tunnel's loops still carry the forwarded
 * questions; its device is a pipe that stays quiet.
 */
public class DnsProxy extends PacketProxy {
    public final InetAddress bindAddress;
    public final int port;
    public DatagramSocket socket;
    public TunnelController controller;
    public Thread receiver;

    public DnsProxy(List<? extends DnsHandle> handles, VpnService vpnService, ProxyConfig config, ConfigSink configSink,
            ConfigSource configSource, InetAddress bindAddress, int port) {
        super(handles, vpnService, config, configSink, configSource);
        this.bindAddress = bindAddress;
        this.port = port;
    }

    /** Binds the server socket and starts answering. */
    public void start(app.proxy.net.ProxyConfig.SocketProtector protector, TrafficStats trafficStats, ProxyLogger logger,
            ErrorListener errorListener) throws IOException {
        // Bound first, so a taken port throws before any pipe, tunnel or thread exists.
        socket = new DatagramSocket(port, bindAddress);
        // Nothing is written to this pipe; the controller closes both ends when the tunnel resets.
        ParcelFileDescriptor[] device = ParcelFileDescriptor.createPipe();
        controller = new TunnelController(this, trafficStats, protector, logger, errorListener);
        controller.start(device[0], device[1]);
        receiver = new Thread(this::receive, "DnsProxy");
        receiver.start();
    }

    private void receive() {
        // One buffer for all datagrams; DatagramSocket.receive cuts a longer datagram to 4096
        // bytes.
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            try {
                // A new packet each time, because receive sets the packet's length to the last
                // datagram's size.
                DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                socket.receive(query);
                PacketBuffer buffers = tunnel;
                // With no tunnel or no free token, the question is dropped without a reply and the
                // client must retry.
                WriteToken token = buffers == null ? null : buffers.takeToken();
                if (token != null) {
                    // copyOf takes only the received bytes, so the next receive can reuse the
                    // buffer.
                    dispatch(new Envelope(query.getAddress(), query.getPort(), bindAddress, port,
                            Arrays.copyOf(buffer, query.getLength()), token));
                }
            } catch (IOException e) {
                // A closed socket ends the loop; a failed question is dropped.
            }
        }
    }

    @Override
    protected void writeReply(byte[] dnsPayload, Envelope originalEnvelope) {
        try {
            // The reply goes out from the bound socket, so the client sees it come from the
            // address it asked.
            socket.send(new DatagramPacket(dnsPayload, dnsPayload.length, originalEnvelope.sourceAddress, originalEnvelope.sourcePort));
        } catch (IOException ignored) {
            // The client asks again if the answer is lost.
        }
    }

    /** Stops answering and ends the tunnel's loops. */
    public void stop() throws InterruptedException {
        if (socket != null) {
            // Closing first makes the blocked receive throw, which ends the receive loop; without
            // it the join below would wait forever.
            socket.close();
        }
        if (controller != null) {
            controller.stop2();
        }
        if (receiver != null) {
            // Must follow the close above, or this never returns.
            receiver.join();
        }
    }
}
