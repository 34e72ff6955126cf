package io.weldaria.proxy

/**
 * Internal worker that delivers the "connection established" event to the
 * registered connection status listener.
 */
internal class ConnectionSucceedNotification(
    private val proxy: WeldariaProxy,
) {

    fun run() {
        // Nothing is delivered when no listener is set; the event is not queued.
        proxy.connectionStatusListener?.onConnected()
    }

}
