/*
 * Replies to every version socket request with the fixed string "2", logging both receipt and
 * reply.
 */
package io.weldaria.proxy.connection.webSocket

import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.websocket.send

private suspend fun versionSocket(webSocket: DefaultWebSocketServerSession) {
    WebSocketConnectService.log("version socket received")
    WebSocketConnectService.log("version: 2")
    webSocket.send("2")
}
