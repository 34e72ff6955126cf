package io.weldaria.proxy.data.enums

enum class AuthorizationStatus(val value: String) {
    AUTHORIZED("authorized"),
    UNAUTHORIZED("unauthorized"),
    BUSY("busy");

    companion object {
        /**
         * Maps wire text back to its entry. Text that matches no entry gives null rather than
         * throwing. Call it as AuthorizationStatus.Companion.valueOf: a bare
         * AuthorizationStatus.valueOf is the enum's own, which matches entry names and throws.
         */
        fun valueOf(value: String): AuthorizationStatus? = when (value) {
            "authorized" -> AUTHORIZED
            "unauthorized" -> UNAUTHORIZED
            "busy" -> BUSY
            else -> null
        }
    }
}
