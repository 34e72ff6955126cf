/*
 * Holds device and app metadata as a serializable record and converts it to and from JSON text.
 * The companion keeps a shared metaDataJson string taken from an incoming message's "metaData"
 * field. valueOf and toJsonString return null instead of throwing when parsing or encoding fails.
 */
package io.weldaria.proxy.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * os_version has no default, so JSON without it fails to decode and valueOf returns null.
 */
@Serializable
data class MetaDataObject(
    val platform: String? = null,
    val device_id: String? = null,
    val device_user: String? = null,
    val os_version: String,
    var appRequirement: String? = null,
    var ip_address: String? = null,
    val profile_data: String? = null,
    val battery_level: String? = null,
    val battery_status : String? = null,
    val stats: Map<String, Int>? = null,
    val extra: String? = null,
    var appStatus: String? = null
){
    companion object {
        private val json = Json {
            // Extra keys in incoming JSON are skipped instead of making decoding fail.
            ignoreUnknownKeys = true
        }
        /**
         * Mutable and shared by every caller of the companion, so a later jsonMetaData call
         * overwrites it.
         */
        var metaDataJson: String = ""

        fun jsonMetaData(data: String) {
            try {
                // A missing "metaData" key or non-JSON input throws here and clears
                // metaDataJson, so no earlier message's value is kept.
                metaDataJson = JSONObject(data).getString("metaData")
            } catch (_: Throwable) {
                metaDataJson = ""
            }
        }

        /**
         * Any malformed input, wrong field type or missing os_version gives null rather than an
         * exception.
         */
        fun valueOf(string: String): MetaDataObject? {
            return try {
                json.decodeFromString<MetaDataObject>(string)
            } catch (_: Throwable) {
                null
            }
        }
        fun toJsonString(metaData: MetaDataObject?): String? {
            return try {
                json.encodeToString(metaData)
            } catch (_: Throwable) {
                null
            }
        }
    }

}
