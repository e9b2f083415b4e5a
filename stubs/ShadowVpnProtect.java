package stubs;

import android.net.VpnService;

import java.net.DatagramSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Host stand-in (not app code): there is no VPN routing on the host, so protecting a datagram
 * socket succeeds without doing anything, as Robolectric already does for stream sockets.
 */
@Implements(VpnService.class)
public class ShadowVpnProtect extends ShadowVpnService {
    /**
     * Always true here, where Android returns false when protecting fails.
     */
    @Implementation
    protected boolean protect(DatagramSocket socket) {
        return true;
    }
}
