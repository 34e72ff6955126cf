package io.weldaria.proxy

/**
 * Internal worker that notifies the registered listener that an unpair
 * operation has completed successfully.
 */
internal class UnpairingSucceedNotification(
    private val proxy: WeldariaProxy,
) {

    fun run() {
        // Skipped silently when no listener is registered; the event is not replayed.
        proxy.connectionStatusListener?.onUnpaired()
    }

}
