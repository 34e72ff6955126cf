/*
 * Serializable cancel payload whose single nullable jobID is encoded under the JSON key "jobID".
 */
package io.weldaria.proxy.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OutComeCancelPayload(

    @SerialName("jobID")
    val jobID: String?,
)
