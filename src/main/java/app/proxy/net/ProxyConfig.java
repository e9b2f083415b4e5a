/*
 * Base configuration that bundles socket protection, logging and error reporting. SocketProtector
 * abstracts how stream and datagram sockets are protected, as VpnSocketProtector does through
 * VpnService.
 */
package app.proxy.net;

import java.net.DatagramSocket;
import java.net.Socket;

public abstract class ProxyConfig {
    public final SocketProtector protector;
    public final ErrorListener errorListener;
    public final ProxyLogger logger;

    public ProxyConfig(SocketProtector protector, ProxyLogger logger, ErrorListener errorListener) {
        this.protector = protector;
        this.logger = logger;
        this.errorListener = errorListener;
    }

    public interface SocketProtector {
        void protectDatagram(DatagramSocket socket);

        void protectSocket(Socket socket);
    }
}
