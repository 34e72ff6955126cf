/*
 * Closed set of connection lifecycle states, so a when over ConnectionState needs no else branch.
 */
package io.weldaria.proxy.connection.connection_data

import io.weldaria.proxy.data.MetaDataObject

sealed class ConnectionState {
    object Idle : ConnectionState()
    data class Connecting(val connectingData: ConnectingData) : ConnectionState()
    data class Connected(val uuid: String, val connectionType: ConnectionType, val metaData: MetaDataObject?) : ConnectionState()
    /**
     * Carries the same session identifier, type and metadata fields as Connected.
     */
    data class Reconnecting(val uuid: String, val connectionType: ConnectionType, val metaData: MetaDataObject?) : ConnectionState()
    data class Failed(val error: String) : ConnectionState()
}
