/*
 * Maps integer ids to connection types, with WEB_SOCKET as id 1.
 */
package io.weldaria.proxy.connection.connection_data

enum class ConnectionType(val id: Int) {
    WEB_SOCKET(1);

    companion object {
        /**
         * Unknown ids, such as 2, yield null rather than throwing.
         */
        fun valueOf(id: Int) = when (id) {
            WEB_SOCKET.id -> WEB_SOCKET
            else -> null
        }
    }
}
