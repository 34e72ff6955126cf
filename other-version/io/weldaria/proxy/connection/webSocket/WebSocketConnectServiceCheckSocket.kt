/*
 * Answers a check request by comparing the UUID parameter with the paired profile's session UUID,
 * replying "valid" on a match and "invalid" otherwise.
 */
package io.weldaria.proxy.connection.webSocket

import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.websocket.send

private suspend fun WebSocketConnectService.checkSocket(webSocket: DefaultWebSocketServerSession) {
    WebSocketConnectService.log("check socket received")
    val request = webSocket.call.parameters.getUuidParam().getOrNull()
    if (request == null) {
        WebSocketConnectService.log("check: invalid")
        webSocket.send("invalid")
        return
    }
    // With no pairing profile this is null, which never equals the non-null request, so an
    // unpaired service always replies "invalid".
    val sessionUUID = WebSocketConnectService.pairingProfile?.profile?.sessionUUID
    if (sessionUUID == request) {
        WebSocketConnectService.log("check: valid")
        webSocket.send("valid")
        return
    }
    WebSocketConnectService.log("check: invalid")
    webSocket.send("invalid")
}
