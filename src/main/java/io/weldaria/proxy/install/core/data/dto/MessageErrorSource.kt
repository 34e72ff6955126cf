/*
 * Serializable pair of Arabic and English labels with a color string.
 */
package io.weldaria.proxy.install.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class MessageErrorSource(
    val arabic: String,
    val english: String,
    val color: String
)
