/*
 * Names the ways a job can fail, each with its wire text, and maps received text back to an entry.
 */
package io.weldaria.proxy.data.enums

enum class JobFailure(val type: String) {
    BUSY("busy"),
    REJECTED("rejected"),
    AUTHENTICATION_FAILED("authenticationFailed"),
    GENERAL("general"),
    INVALID_ADMIN_PIN("invalidAdminPin"),
    FAILURE_MESSAGE("failureMessage"),
    CANCELLED("cancelled"),
    CANCELLED_WITH_REVERSAL("cancelledWithReversal"),
    INVALID_STATUS("invalidStatus");

    companion object {
        /**
         * Exact, case-sensitive lookup: "cancelledWithReversal" gives CANCELLED_WITH_REVERSAL,
         * while "Cancelled" or "timeout" give null, so callers must handle null.
         */
        fun valueOf(type: String): JobFailure? {
            return when (type) {
                "busy" -> BUSY
                "rejected" -> REJECTED
                "authenticationFailed" -> AUTHENTICATION_FAILED
                "general" -> GENERAL
                "invalidAdminPin" -> INVALID_ADMIN_PIN
                "failureMessage" -> FAILURE_MESSAGE
                "cancelled" -> CANCELLED
                "cancelledWithReversal" -> CANCELLED_WITH_REVERSAL
                "invalidStatus" -> INVALID_STATUS
                else -> null
            }
        }
    }
}
