/*
 * Serializable record of a user token, a terminal token and a status; @Required makes decoding
 * fail when any of the three keys is missing, despite the null defaults.
 */
package io.weldaria.proxy.data

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthInfo(
    @Required @SerialName("userToken") var userToken: String? = null,
    @Required @SerialName("terminalToken") var terminalToken: String? = null,
    @Required @SerialName("status") var status: String? = null,
)
