/*
 * Starts pairing by issuing a fresh random UUID, unless a profile is already paired, in which case
 * it replies "busy".
 */
package io.weldaria.proxy.connection.webSocket

import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.websocket.send
import java.util.UUID

private suspend fun WebSocketConnectService.pairSocket(webSocket: DefaultWebSocketServerSession) {
    WebSocketConnectService.log("pair socket received")
    if (WebSocketConnectService.pairingProfile?.profile != null) {
        WebSocketConnectService.log("pair: busy")
        webSocket.send("busy")
        return
    }
    // Each accepted request overwrites the previous temporary UUID, so only the latest one issued
    // is held.
    tempEstablishUuid = UUID.randomUUID()
    WebSocketConnectService.log("pair: uuid-$tempEstablishUuid")
    webSocket.send("uuid:$tempEstablishUuid")
}
