/*
 * Target to connect to; the WebSocket variant fixes its type to WEB_SOCKET.
 */
package io.weldaria.proxy.connection.connection_data

sealed class ConnectingData(
    val connectionType: ConnectionType
) {
    data class WebSocket(val hostIpv4Address: String, val hostPort: String) : ConnectingData(ConnectionType.WEB_SOCKET)
}
