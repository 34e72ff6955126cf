/*
 * These are the two connection states that SocketClient stores and changeStatus replaces.
 */
package io.weldaria.proxy.connection.connection_data

enum class ConnectionStatus {
    CONNECTED,
    NOT_HEALTHY
}
