/*
 * SocketProtector backed by Android's VpnService.protect, which routes a socket's traffic outside
 * the VPN. The boolean results of protect are not checked.
 */
package app.proxy.net;

import android.net.VpnService;

import java.net.DatagramSocket;
import java.net.Socket;

public final class VpnSocketProtector implements ProxyConfig.SocketProtector {
    public final VpnService vpnService;

    public VpnSocketProtector(VpnService vpnService) {
        this.vpnService = vpnService;
    }

    @Override
    public void protectDatagram(DatagramSocket socket) {
        this.vpnService.protect(socket);
    }

    @Override
    public void protectSocket(Socket socket) {
        this.vpnService.protect(socket);
    }
}
