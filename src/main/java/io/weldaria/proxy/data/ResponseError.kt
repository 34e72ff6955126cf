/*
 * Serializable error with a type; decoding fails unless message is present, though it may be null.
 */
package io.weldaria.proxy.data

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable

@Serializable
data class ResponseError(
    @Required
    var message: String? = null,
    var type: String
)
