package app.dns.handle

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Probes the captive portal URL while the handle runs and switches its bypass on when the answer
 * is not the expected one. Launched as a coroutine by the handle.
 */
class CaptivePortalJob(
    private val handle: CaptivePortalUdpHandle,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>? = null
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        // The first probe waits one check interval, so nothing is requested the moment the job
        // starts.
        delay(handle.checkIntervalMillis)

        while (handle.running) {
            var connection: HttpURLConnection? = null

            try {
                connection = URL(handle.captivePortalUrl).openConnection() as HttpURLConnection
                // A portal answers with a redirect; following it would report the login page's
                // code instead.
                connection.instanceFollowRedirects = false
                connection.connectTimeout = handle.timeoutMillis
                connection.readTimeout = handle.timeoutMillis
                connection.useCaches = false

                // Reading the response code forces the request so a network failure surfaces here as
                // IOException.
                // A response code other than the expected one enables the bypass,
                // the expected one disables it again.
                handle.bypassEnabled = connection.responseCode != handle.expectedStatusCode
            } catch (e: IOException) {
                // An unreachable probe URL turns the bypass off rather than keeping the last
                // result.
                handle.bypassEnabled = false
                e.printStackTrace()
            } finally {
                connection?.disconnect()
            }

            // Skips the wait once stopped, so the loop ends without sleeping another ttl.
            if (handle.running) {
                delay(handle.ttlMillis)
            }
        }
    }
}
