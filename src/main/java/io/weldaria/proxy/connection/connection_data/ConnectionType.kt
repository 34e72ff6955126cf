package io.weldaria.proxy.connection.connection_data

enum class ConnectionType(val id: Int) {
    WEB_SOCKET(1);

    companion object {
        fun valueOf(id: Int) = when (id) {
            // This matches the literal 1, not WEB_SOCKET.id, so changing that id needs this
            // updated too.
            1 -> WEB_SOCKET
            else -> null
        }
    }
}
