/*
 * Message severity levels; each @SerialName fixes the serialized name, so renaming a constant
 * leaves stored or sent data unchanged.
 */
package io.weldaria.proxy.install.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MessageErrorLevel {
    @SerialName("HIGH")
    HIGH,

    @SerialName("MEDIUM")
    MEDIUM,

    @SerialName("LOW")
    LOW;
}
