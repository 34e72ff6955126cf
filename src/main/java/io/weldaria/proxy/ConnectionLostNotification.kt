package io.weldaria.proxy

/**
 * Internal worker that notifies the registered listener that the proxy connection is lost.
 */
internal class ConnectionLostNotification(
    private val proxy: WeldariaProxy,
) {

    fun run() {
        // With no listener registered, the safe call drops this event silently.
        proxy.connectionStatusListener?.onDisconnected()
    }

}
