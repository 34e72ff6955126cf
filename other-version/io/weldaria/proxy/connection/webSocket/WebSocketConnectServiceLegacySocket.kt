/*
 * Answers each legacy socket request with "upgrade", logging receipt and reply without reading any
 * request parameters.
 */
package io.weldaria.proxy.connection.webSocket

import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.websocket.send

private suspend fun legacySocket(webSocket: DefaultWebSocketServerSession) {
    WebSocketConnectService.log("legacy socket received")
    WebSocketConnectService.log("legacy: upgrade")
    webSocket.send("upgrade")
}
