package io.weldaria.proxy

/**
 * Internal worker that delivers the "pairing succeeded" event to the
 * registered connection status listener.
 */
internal class PairingSucceedNotification(
    private val proxy: WeldariaProxy,
) {

    fun run() {
        // With no registered listener this is a no-op; the event is not retained.
        proxy.connectionStatusListener?.onPaired()
    }

}
