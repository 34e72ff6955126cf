/*
 * Serializable payload for a server-reported error, with text and numeric codes, localized error
 * and solution texts, a level and a source.
 */
package io.weldaria.proxy.install.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class ServerErrorMessage(
    val code_text: String,
    val code: Int,
    val error: LocalizationField,
    val solution: LocalizationField,
    val level: MessageErrorLevel,
    val source: MessageErrorSource
)
