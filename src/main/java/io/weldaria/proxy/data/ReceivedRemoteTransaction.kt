/*
 * Holds one decoded remote transaction message: command and commandType stay raw Ints, and the
 * JSON key "payload" fills incomePayloadJson.
 */
package io.weldaria.proxy.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class ReceivedRemoteTransaction(
    val jobId: String,
    val messageId: String,
    val command: Int,
    val commandType: Int,
    val metaData: MetaDataObject,
    @SerialName("payload")
    val incomePayloadJson: JsonObject
)
