package io.weldaria.proxy.install.core.data.dto

import kotlinx.serialization.Serializable

/**
 * The install server's answer: where the plugin's APK is and which version it is. Property names
 * are the JSON keys.
 */
@Serializable
data class ResponseInstallUrlDto(
    val file_name: String,
    val is_force_update: Boolean = false,
    val target_sdk: String = "",
    val url: String,
    val version: Long
)
