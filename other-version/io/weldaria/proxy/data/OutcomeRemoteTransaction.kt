/*
 * Serializable envelope that carries job and message ids, numeric command codes, metadata, and an
 * OutComePayload stored under the key payload.
 */
package io.weldaria.proxy.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OutcomeRemoteTransaction(
    val jobId: String,
    val messageId: String,
    val command: Int,
    val commandType: Int,
    val metaData: MetaDataObject,
    @SerialName("payload")
    var outcomePayload: OutComePayload
)
