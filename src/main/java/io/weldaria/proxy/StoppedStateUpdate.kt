package io.weldaria.proxy

import io.weldaria.proxy.connection.connection_data.ConnectionState

/**
 * Internal worker that resets [WeldariaProxy.connectionState] to
 * [ConnectionState.Idle] once the proxy has stopped.
 */
internal class StoppedStateUpdate(
    private val proxy: WeldariaProxy,
) {

    fun run() {
        // Overwrites whatever state was current, with no check of the prior state.
        proxy.connectionState.value = ConnectionState.Idle
    }

}
