package de.brilaro.cewe.applib.core.utils

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.URL

/**
 * UtilInternet contains helper methods to check if the use of Internet connection is possible.
 */
object UtilInternet {
	/**
	 * Helper method to receive the internet connection state.
	 *
	 * @return true if internet is available, false if not
	 */
	@JvmStatic
	@JvmOverloads
	fun isInternetAvailable(timeout: Int = 5000): Boolean {
		return try {
			val url = URL("https://clients1.google.com/generate_204")
			// The connection is instrumented for Firebase Performance, so the cast relies on the
			// instrumented wrapper still being an HttpURLConnection.
			val conn = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
			try {
				conn.connectTimeout = timeout
				conn.readTimeout = timeout
				conn.connect()
				// Only HTTP 204 counts as online; a redirect or login page answering with another
				// code yields false.
				conn.responseCode == HttpURLConnection.HTTP_NO_CONTENT
			} finally {
				conn.disconnect()
			}
		} catch (e: Throwable) {
			// Any failure, including timeouts or an unexpected connection type, reports no
			// internet instead of throwing.
			false
		}
	}

	/**
	 * Helper method to receive the internet connection state, throws an SocketException if no internet connection could be established.
	 */
	@JvmStatic
	@JvmOverloads
	@Throws(SocketException::class)
	fun internetOrThrow(timeout: Int = 5000) {
		if (!isInternetAvailable(timeout)) {
			// The SocketException carries no message or cause, because isInternetAvailable
			// swallows the original error.
			throw SocketException()
		}
	}
}
