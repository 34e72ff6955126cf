/*
 * Serializable message holding a string payload and an optional header that defaults to null.
 */
package io.weldaria.proxy.data

import kotlinx.serialization.Serializable

@Serializable
data class OutcomeNetworkMessage(
    var header: MessageHeader? = null,
    var payload: String,
)
