/*
 * Sends one DNS query to the upstream's current server and records the outcome in a ResponseData
 * shared with a QuicResponseCallback registered in the tunnel's packet buffer. The connection
 * comes from the upstream's engine; the query is POSTed in DNS wire format and the reply read
 * back. A body, an I/O error or an exception lands in that shared object, while other failures go
 * only to the proxy's error listener; success is set last so the callback knows the outcome is
 * final.
 */
package app.quic;

import app.proxy.core.util.ChannelUtils;
import app.proxy.net.ErrorListener;
import app.proxy.net.PacketBuffer;
import app.proxy.net.PacketHandler;
import app.proxy.net.ProxyConfig;
import app.proxy.net.WriteToken;

import kotlin.io.ByteStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import org.minidns.dnsmessage.DnsMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class QuicSendTask implements Runnable {
    public final QuicUpstream upstream;
    public final WriteToken deviceToken;
    public final DnsMessage dnsMessage;

    public QuicSendTask(QuicUpstream upstream, WriteToken deviceToken, DnsMessage dnsMessage) {
        this.upstream = upstream;
        this.deviceToken = deviceToken;
        this.dnsMessage = dnsMessage;
    }

    @Override
    public final void run() {
        QuicUpstream upstream = this.upstream;
        WriteToken deviceToken = this.deviceToken;
        DnsMessage dnsMessage = this.dnsMessage;
        Intrinsics.checkNotNullParameter(upstream, "this$0");
        Intrinsics.checkNotNullParameter(deviceToken, "$deviceWriteToken");
        Intrinsics.checkNotNullParameter(dnsMessage, "$dnsMessage");
        URL url;
        try {
            // A malformed URL escapes run unchecked before any callback is registered, so nothing
            // waits for this query.
            url = new URL(upstream.currentServer.buildUrl(false));
        } catch (MalformedURLException e) {
            throw sneakyThrow(e);
        }
        // Defaults 15 includes bit 1, so success starts false and the body and error fields start
        // null.
        ResponseData data = new ResponseData(false, null, null, null, 15);
        // Once the request body is being written, the response stream is closed at the end
        boolean closeInputStream = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) upstream.engine.openConnection(url);

            PacketHandler packetHandler = (PacketHandler) upstream.packetProxy;
            PacketBuffer packetBuffer;
            if (packetHandler != null && (packetBuffer = packetHandler.tunnel) != null) {
                // Registered before the request so the buffer tracks it while in flight; with no
                // packet proxy or tunnel the outcome is still recorded but no callback reads it.
                packetBuffer.addAnswer(new QuicResponseCallback(deviceToken, data, dnsMessage.id));
            }
            connection.setConnectTimeout(upstream.connectTimeout);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/dns-message");
            connection.setRequestProperty("Accept", "application/dns-message");
            connection.setDoOutput(true);
            // Half again the connect timeout: 2000 ms gives 3000, and the int cast drops
            // fractions, so 1001 gives 1501.
            connection.setReadTimeout((int) (upstream.connectTimeout * 1.5));
            closeInputStream = true;
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(dnsMessage.toArray());
            outputStream.flush();
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                InputStream inputStream = connection.getInputStream();
                Intrinsics.checkNotNullExpressionValue(inputStream, "connection.inputStream");
                byte[] body = ByteStreamsKt.readBytes(inputStream);
                // An empty reply counts as no body, so isCompleted stays false and the exception
                // says why.
                if (body.length == 0) {
                    body = null;
                }
                data.body = body;
                if (body == null) {
                    data.exception = new IllegalStateException("Server returned empty body");
                }
            } else {
                // HttpURLConnection throws IOException from getInputStream for codes from 400 up,
                // so this branch sees only other non-200 codes; the body is drained before the
                // status is recorded.
                InputStream inputStream = connection.getInputStream();
                Intrinsics.checkNotNullExpressionValue(inputStream, "connection.inputStream");
                ByteStreamsKt.readBytes(inputStream);
                data.exception = new IllegalStateException(Intrinsics.stringPlus("Server returned status code ", Integer.valueOf(responseCode)));
            }
        } catch (IOException ioException) {
            if (connection != null) {
                try {
                    // Drains and closes the error stream; any failure there is ignored so the
                    // original IOException is still recorded.
                    InputStream errorStream = connection.getErrorStream();
                    if (errorStream != null) {
                        ByteStreamsKt.readBytes(errorStream);
                        errorStream.close();
                    }
                } catch (Throwable ignored) {
                }
            }
            data.ioError = ioException;
        } catch (Exception e) {
            // Non-I/O failures leave no error in data; they reach the error listener only when
            // proxy, tunnel, config and listener are all present.
            PacketHandler packetHandler = (PacketHandler) upstream.packetProxy;
            PacketBuffer packetBuffer;
            ProxyConfig proxy;
            ErrorListener errorListener;
            if (packetHandler != null && (packetBuffer = packetHandler.tunnel) != null && (proxy = packetBuffer.proxy) != null &&
                    (errorListener = proxy.errorListener) != null) {
                ChannelUtils.reportError(errorListener, e, false, (String) null, 4, null);
            }
        } finally {
            if (closeInputStream && connection != null) {
                try {
                    InputStream inputStream = connection.getInputStream();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        // Reached after the try on every caught path, marking the shared data as final for the
        // callback.
        data.success = true;
    }

    /**
     * Throws a checked exception without declaring it; the return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
