package app.dns.handle

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.delay

class CaptivePortalJob(
    private val handle: CaptivePortalUdpHandle
) {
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

                // Reading the stream forces the request so a network failure surfaces here as
                // IOException.
                connection.inputStream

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
