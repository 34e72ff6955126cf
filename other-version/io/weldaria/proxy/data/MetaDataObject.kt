/*
 * Holds device metadata as a serializable record, decodes and encodes it as JSON with a lenient
 * parser, and copies the "metaData" string field of a raw JSON payload into a shared companion
 * variable.
 */
package io.weldaria.proxy.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONObject

@Serializable
data class MetaDataObject(
    val platform: String? = null,
    val device_id: String? = null,
    val device_user: String? = null,
    val os_version: String,
    val ip_address: String? = null,
    val profile_data: String? = null,
    val battery_level: String? = null,
    val battery_status: String? = null,
    val stats: MutableMap<String, Int>? = null,
    val extra: String? = null
){
    companion object{
        /**
         * Keeps its previous value when extraction fails.
         */
        var metaDataJson:String = ""
        /**
         * Ignoring unknown keys lets payloads with extra fields still decode.
         */
        private val json: Json = Json { ignoreUnknownKeys = true }
        fun valueOf(
            string: String
        ) = runCatching {
            json.decodeFromString<MetaDataObject>(string)
        }.getOrNull()

        fun toJsonString(
            metaData: MetaDataObject?
        ): String? = runCatching {
            json.encodeToString(metaData)
        }.getOrNull()

        /**
         * Invalid JSON or a missing "metaData" key throws inside runCatching and is silently
         * dropped.
         */
        fun jsonMetaData(data: String){
            runCatching {
                val metaDataFromJson = JSONObject(data)
                val jsonString = metaDataFromJson.getString("metaData")
                metaDataJson = jsonString
            }
        }
    }
}
