package io.weldaria.proxy.data

import kotlinx.serialization.Serializable

/**
 * A message as a point-of-sale client sends it: the header names the operation, and data holds
 * the job's payload, absent for operations that carry none (ping, cancel, logout, initialize).
 */
@Serializable
data class NetworkMessage(
    val header: MessageHeader,
    val data: Payload? = null
)
