/*
 * Reacts only to a null session emission, which clears both queues, closes and deletes the active
 * session, and re-enters the connecting state.
 */
package io.weldaria.proxy.connection.webSocket

import io.weldaria.proxy.connection.connection_data.SessionData
import kotlinx.coroutines.flow.FlowCollector

private class WebSocketConnectServiceCollector(val service: WebSocketConnectService) : FlowCollector<SessionData?> {
    override suspend fun emit(value: SessionData?) {
        // Non-null values fall through untouched.
        if (value == null) {
            WebSocketConnectService.stateQueue.clear()
            WebSocketConnectService.replayQueue.clear()
            service.closeAndDeleteActiveSession()
            service.onConnectingState()
            return
        }
    }
}
