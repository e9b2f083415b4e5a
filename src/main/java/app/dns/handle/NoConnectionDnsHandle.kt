/*
 * Claims every DNS destination while no connected non-VPN network is known, and answers each
 * claimed query itself with a SERVFAIL reply, or with nothing under DROP_PACKETS.
 * attachPacketProxy stores the proxy, registers a ConnectivityCallback and, if checkInterval is
 * set, starts a repeating check. The callback events and the repeating check all feed
 * updateConnectionState, which recomputes noConnection and reports only transitions to
 * onConnectionChanged. cleanup unregisters the callback and cancels the check job. The
 * upstream-response methods throw, and wantsUpstreamResponse always returns false.
 */
package app.dns.handle

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import app.proxy.net.ForwardedPacket
import app.proxy.net.WriteToken
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.minidns.dnsmessage.DnsMessage

class NoConnectionDnsHandle(
    private val connectivityManager: ConnectivityManager,
    private val behavior: Behavior = Behavior.REPLY_SERVFAIL,
    private val onConnectionChanged: ((hasInternet: Boolean) -> Unit)?,
    private val checkInterval: Long? = null,
    private val coroutineScope: CoroutineScope = GlobalScope
) : DnsHandle() {

    /**
     * Read only in forwardDnsQuestion, where DROP_PACKETS sends no reply at all and REPLY_SERVFAIL
     * answers the app directly.
     */
    enum class Behavior {
        DROP_PACKETS,
        REPLY_SERVFAIL
    }

    /**
     * Null until attachPacketProxy runs, so until then logging, config delivery and replies are
     * skipped through the safe calls.
     */
    private var packetProxy: PacketProxy? = null

    // Actual state of connectivity.
    // This value is updated whenever the connection state is re-evaluated.
    private var hadConnection: Boolean? = null

    // True when no connected network is available.
    private var noConnection = false

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Stays null when checkInterval is null, because no repeating check is launched then.
     */
    private var connectionCheckJob: Job? = null

    /**
     * Port and address are ignored: while noConnection is true every query is claimed, otherwise
     * none is.
     */
    override fun shouldHandleDestination(destinationAddress: InetAddress, port: Int): Boolean {
        return noConnection
    }

    override fun shouldModifyUpstreamResponse(dnsMessage: DnsMessage): Boolean {
        throw IllegalStateException("Won't be called.")
    }

    override fun attachPacketProxy(packetProxy: PacketProxy) {
        this.packetProxy = packetProxy

        // Start getting connectivity information for non-VPN networks
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            .build()

        // cleanup takes the same monitor, so it sees the callback field and its registration
        // together and never unregisters a half-set callback.
        synchronized(this) {
            // Assignment of networkCallback and registerNetworkCallback happen while
            // locking the handle's monitor.
            val callback = ConnectivityCallback(packetProxy, this)
            networkCallback = callback
            connectivityManager.registerNetworkCallback(request, callback)
        }

        // Fetch the initial connection information
        updateConnectionState(connectivityManager.activeNetworkInfo)

        if (checkInterval != null) {
            // Each pass waits first, so with checkInterval 30000 the first check runs 30 s after
            // attach. The loop ends when cleanup cancels the job.
            connectionCheckJob = coroutineScope.launch {
                while (isActive) {
                    delay(checkInterval)
                    packetProxy.tunnel?.proxy?.logger?.info("[NoConnectionDnsHandle] Running repeating connection check")
                    updateConnectionState(connectivityManager.activeNetworkInfo)
                }
            }
        }
    }

    /**
     * A second call finds both fields null and does nothing.
     */
    override fun cleanup() {
        synchronized(this) {
            networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
            networkCallback = null

            connectionCheckJob?.cancel()
            connectionCheckJob = null
        }
    }

    override fun modifyUpstreamResponse(dnsMessage: DnsMessage): DnsMessage {
        throw IllegalStateException("Won't be called")
    }

    override fun handleUpstreamError(request: ForwardedPacket, throwable: Throwable) {
        // no-op
    }

    override fun forwardDnsQuestion(
        deviceWriteToken: WriteToken,
        dnsMessage: DnsMessage,
        originalEnvelope: Envelope,
        realDestination: Destination
    ) {
        // Under DROP_PACKETS the query is swallowed and the app only sees its own timeout.
        if (behavior == Behavior.REPLY_SERVFAIL) {
            // Create the fake reply message
            var replyBuilder = dnsMessage.asBuilder()
            // The builder starts from the query, so the id and question stay the same. Setting QR
            // turns it into a response the app can match.
            replyBuilder.setQrFlag(true)
            replyBuilder.setResponseCode(DnsMessage.RESPONSE_CODE.SERVER_FAIL)
            val response = replyBuilder.build()
            val responseData = response.toArray()

            // Hand the fake message to the config source
            packetProxy?.configSource?.deliverResponse(
                response, ConfigSource.Origin.DNSHANDLE
            )

            // Send the fake reply to the app
            packetProxy?.sendResponse(responseData, originalEnvelope)
        }
    }

    override fun getPolicy(): Policy = Policy.OVERRIDE_ALL

    override fun wantsUpstreamResponse(dnsMessage: DnsMessage): Boolean = false

    override fun getName() = "NoConnectionDnsHandle"

    override fun getRealDestination(destinationAddress: InetAddress, port: Int) =
        Destination(destinationAddress, port)

    override fun isSameHandle(otherHandle: DnsHandle): Boolean = otherHandle is CaptivePortalUdpHandle

    override fun isPrimary(): Boolean = false

    class ConnectivityCallback(
        private val packetProxy: PacketProxy,
        private val handle: NoConnectionDnsHandle
    ) : ConnectivityManager.NetworkCallback() {

        /**
         * A null network means "use whatever is active now", which is how onLost and onUnavailable
         * re-evaluate.
         */
        fun updateFromNetwork(network: Network?) {
            val networkInfo = if (network != null) {
                handle.connectivityManager.getNetworkInfo(network)
            } else {
                handle.connectivityManager.activeNetworkInfo
            }

            handle.updateConnectionState(networkInfo)
        }

        override fun onAvailable(network: Network) {
            super.onAvailable(network)

            packetProxy.tunnel?.proxy?.logger?.infoLazy {
                "[NoConnectionDnsHandle] Network $network became available"
            }

            updateFromNetwork(network)
        }

        override fun onLost(network: Network) {
            super.onLost(network)

            packetProxy.tunnel?.proxy?.logger?.infoLazy {
                "[NoConnectionDnsHandle] Network $network lost"
            }

            // Re-evaluate using the active network instead of the lost one.
            updateFromNetwork(null)
        }

        override fun onUnavailable() {
            super.onUnavailable()

            packetProxy.tunnel?.proxy?.logger?.infoLazy {
                "[NoConnectionDnsHandle] A Network became unavailable"
            }

            updateFromNetwork(null)
        }
    }

    fun updateConnectionState(currentInfo: NetworkInfo?) {
        packetProxy?.tunnel?.proxy?.logger?.infoLazy {
            if (currentInfo != null) {
                "[NoConnectionDnsHandle] Network info available: $currentInfo. Connected: ${currentInfo.isConnected}. Previously had connection: $hadConnection"
            } else {
                "[NoConnectionDnsHandle] No network info available. Previously had connection: $hadConnection"
            }
        }

        val previousNoConnection = noConnection

        // Null info counts as no connection. For example, if the state was connected and the info
        // is now null, noConnection goes from false to true and the listener gets false.
        noConnection = currentInfo == null || !currentInfo.isConnected
        hadConnection = !noConnection

        if (previousNoConnection != noConnection) {
            // hadConnection was just assigned, so the !! cannot fail. Repeated updates with an
            // unchanged state do not invoke the listener.
            onConnectionChanged?.invoke(hadConnection!!)
        }
    }
}
