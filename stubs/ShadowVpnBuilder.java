package stubs;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Device stand-in (not app code): establish returns one end of an AF_UNIX datagram pair as the VPN
 * interface; the other end, {@link #device}, is where the host writes the device's IP packets and
 * reads the replies. The interface's addresses and routes are only noted (the host has no routing
 * to set up), as is an excluded app (that needs the system's package service).
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /** The device end of the last established interface. */
    public static volatile FileDescriptor device;

    @RealObject
    private VpnService.Builder real;

    /**
     * This always gives a new pair end, where Android returns null if the app is not prepared for
     * VPN.
     */
    @Implementation
    protected ParcelFileDescriptor establish() {
        FileDescriptor[] pair = Libc.datagramPair();
        device = pair[1];
        return ShadowSocketDescriptor.adopt(pair[0]);
    }

    /** What the service configured: addresses, DNS servers, routes and excluded apps. */
    public static final java.util.List<String> configuration = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        configuration.add("disallowed " + packageName);
        return real;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        configuration.add("address " + address + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        configuration.add("dns " + address);
        return real;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        configuration.add("route " + address + "/" + prefixLength);
        return real;
    }

}
