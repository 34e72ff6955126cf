/*
 * Lists the backend environments, each tying a distinct id (1 to 4) to a server base URL ending in
 * a slash and a plugin package name.
 */
package io.weldaria.proxy.install.core.data.dto

enum class DataEnvironments(
    val id: Int,
    val serverUrl: String,
    val pluginPackageName: String,
) {

    STAGING(
        id = 1,
        serverUrl = "https://staging-api.payments.example/",
        pluginPackageName = "io.weldaria.weldaria"
    ),

    SANDBOX(
        id = 2,
        serverUrl = "https://sandbox-api.payments.example/",
        pluginPackageName = "io.weldaria.weldaria.sandbox"
    ),


    TESTING(
        id = 3,
        serverUrl = "https://testing-api.payments.example/",
        pluginPackageName = "io.weldaria.weldaria.testing"
    ),

    /**
     * Same package name as STAGING, so only id or serverUrl tells these two apart.
     */
    PRODUCTION(
        id = 4,
        serverUrl = "https://api.payments.example/",
        pluginPackageName = "io.weldaria.weldaria"
    ),

    ;
}
