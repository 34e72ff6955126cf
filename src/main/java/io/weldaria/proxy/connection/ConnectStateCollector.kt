package io.weldaria.proxy.connection

import io.weldaria.proxy.connection.connection_data.SessionData
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectStateCollector(private val service: WebSocketConnectService) : FlowCollector<SessionData?> {
    override suspend fun emit(value: SessionData?) {
        // Only null sessions act: they reset the connecting state and clear the current job id.
        if (value == null) {
            // reset
            service.onConnectingState()
            WebSocketConnectService.currentJobID = null
        }
    }
}
