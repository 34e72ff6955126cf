/*
 * Mutable kotlinx-serializable header; when decoding, a missing authInfo falls back to null and a
 * missing retries to zero.
 */
package io.weldaria.proxy.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MessageHeader(
    var id: String?,
    var operation: String,
    var type: String,
    @SerialName("metadata")
    var metaData: MetaDataObject?,
    var authInfo: AuthInfo? = null,
    var retries: Int? = 0
)
