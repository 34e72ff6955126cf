/*
 * Holds the type, UUID and optional metadata identifying one established connection session.
 */
package io.weldaria.proxy.connection.connection_data

import io.weldaria.proxy.data.MetaDataObject
import java.util.UUID

data class SessionData(
    val connectionType: ConnectionType,
    val sessionUUID: UUID,
    val metaData: MetaDataObject?
)
