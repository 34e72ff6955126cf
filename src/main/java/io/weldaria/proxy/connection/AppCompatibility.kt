package io.weldaria.proxy.connection

/**
 * Each case carries a short type string naming which setup check failed.
 */
enum class AppCompatibility(val type: String) {
    UNSUPPORTED_SDK_VERSION("compatibility"),
    ON_PLUGIN_NOT_INSTALLED("installation"),
    ON_UPDATE_REQUIRED("update")

}
