package io.weldaria.proxy.utils

import kotlinx.serialization.json.Json

/**
 * The Json that messages to and from clients and the plugin go through: lenient, and unknown keys
 * are skipped rather than failing decoding.
 */
val json = Json {
    isLenient = true
    ignoreUnknownKeys = true
}
