/*
 * Wraps a Ktor WebSocket server session with its connection status, authorization flag, metadata
 * and interval. One SocketClientFlow listener, set through setStateListener, is called at the end
 * of each changeStatus call, so it sees the new values. Assigning the public fields directly does
 * not notify it.
 */
package io.weldaria.proxy.connection.connection_data

import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.weldaria.proxy.SocketClientFlow
import io.weldaria.proxy.data.MetaDataObject

class SocketClient(
    val session: DefaultWebSocketServerSession,
    var metaData: MetaDataObject? = null,
    var connectionStatus: ConnectionStatus = ConnectionStatus.CONNECTED,
    var isAuthorized: Boolean = false,
    var interval: Int = 6
) {

    private var socketClientFlowListener: SocketClientFlow? = null

    fun setStateListener(socketClientFlow: SocketClientFlow?) {
        this.socketClientFlowListener = socketClientFlow
    }

    fun changeStatus(
        connectionStatus: ConnectionStatus,
        isAuthorized: Boolean? = null,
        metaData: MetaDataObject? = null,
        interval: Int = 6
    ) {
        this.connectionStatus = connectionStatus
        // A null metaData or isAuthorized keeps the current value, but interval is always
        // overwritten, with 6 unless given.
        metaData?.let { this.metaData = metaData }
        isAuthorized?.let { this.isAuthorized = isAuthorized }
        this.interval = interval
        socketClientFlowListener?.onChangeState(this)
    }

}
