/*
 * Unpairs on request: the UUID parameter must match the stored profile's session UUID before the
 * profile is deleted and the callback is told.
 */
package io.weldaria.proxy.connection.webSocket

import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.websocket.send

private suspend fun WebSocketConnectService.forgetSocket(webSocket: DefaultWebSocketServerSession) {
    WebSocketConnectService.log("forget socket received")
    val requestedUUID = webSocket.call.parameters.getUuidParam().getOrNull()
    if (requestedUUID == null) {
        WebSocketConnectService.log("forget: uuid_missing_or_incorrect")
        webSocket.send("uuid_missing_or_incorrect")
        return
    }
    val sessionUUID = WebSocketConnectService.pairingProfile?.profile?.sessionUUID
    // A null stored UUID never matches a parsed UUID, so an unpaired service replies
    // "unauthorized".
    if (sessionUUID != requestedUUID) {
        WebSocketConnectService.log("forget: unauthorized")
        webSocket.send("unauthorized")
        return
    }
    // The profile is deleted before the callback fires and before "confirmed" is sent.
    WebSocketConnectService.pairingProfile?.deleteProfile()
    WebSocketConnectService.callback?.onUnpairingSucceed()
    WebSocketConnectService.log("forget: confirmed")
    webSocket.send("confirmed")
}
