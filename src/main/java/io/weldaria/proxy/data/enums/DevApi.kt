/*
 * Mutable pair of nullable URLs, both settable after construction.
 */
package io.weldaria.proxy.data.enums

data class DevApi(
    var posUrl: String?,
    var transactionUrl: String?
)
