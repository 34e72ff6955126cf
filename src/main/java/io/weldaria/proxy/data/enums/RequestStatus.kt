/*
 * Lists the states a request can report, each with its string value, and converts a received value
 * back to an entry.
 */
package io.weldaria.proxy.data.enums

enum class RequestStatus(val value: String) {
    AUTH_BUSY("authBusy"),
    BUSY("busy"),
    RETRY("retry"),
    FREE("free");

    companion object {
        /**
         * The match is exact, so "Busy" returns null rather than BUSY.
         */
        fun valueOf(value: String): RequestStatus? {
            return when (value) {
                BUSY.value -> BUSY
                FREE.value -> FREE
                RETRY.value -> RETRY
                AUTH_BUSY.value -> AUTH_BUSY
                else -> null
            }
        }
    }
}
