/*
 * Lenient JSON builder settings that also ignore unknown keys.
 */
package io.weldaria.proxy.connection.webSocket

import kotlinx.serialization.json.JsonBuilder

private val jsonConfig: (JsonBuilder) -> Unit = {
    it.isLenient = true
    it.ignoreUnknownKeys = true
}
