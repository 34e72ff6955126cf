package io.weldaria.proxy.connection

import io.ktor.server.routing.Routing
import io.ktor.server.websocket.webSocket
import io.weldaria.proxy.Tracker
import timber.log.Timber

internal class WebSocketRouteHandler(private val service: WebSocketConnectService) : (Routing) -> Unit {

    override fun invoke(route: Routing) {
        route.webSocket {
            Timber.i("----> Connect")
            // With a null callback, notification is skipped but the client is still tracked and
            // added.
            WebSocketConnectService.callback?.onConnectionSucceed()
            Tracker.event("client_connected")
            service.pushClientToArray(this)
        }
    }
}
