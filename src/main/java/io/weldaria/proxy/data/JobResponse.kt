/*
 * Models a serializable job reply holding a status string plus a nullable response payload and
 * error.
 */
package io.weldaria.proxy.data

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class JobResponse(
    @SerialName("status")
    var status: String,
    @Required
    @SerialName("response")
    var response: OutComeCancelPayload? = null,
    @Required
    @SerialName("error")
    var error: ResponseError? = null
)
