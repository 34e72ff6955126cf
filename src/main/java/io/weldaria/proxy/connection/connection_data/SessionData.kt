/*
 * Holds one session's connection type, user token and metadata; only terminalToken can change
 * after construction.
 */
package io.weldaria.proxy.connection.connection_data

import io.weldaria.proxy.data.MetaDataObject

data class SessionData(
    val connectionType: ConnectionType,
    val userToken: String,
    var terminalToken: String? = null,
    val metaData: MetaDataObject?,
)
