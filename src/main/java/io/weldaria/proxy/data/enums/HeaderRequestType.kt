/*
 * Names each request or reply type with its wire text, and maps received text back to an entry.
 * Entries fall into local, SDK operation, SDK general and job order groups. The wire text is not
 * always the entry name in lower case: TRANSACTION_BY_UUID travels as getTransaction.
 */
package io.weldaria.proxy.data.enums

enum class HeaderRequestType(val type: String) {

    /**
     * Local
     */
    PING("ping"),
    PONG("pong"),

    /**
     * Sdk Operation Tab
     */
    INITIALIZE("initialize"),
    AUTHENTICATE("authenticate"),
    VERIFY("verify"),
    TERMINAL_LIST("terminalList"),
    CONNECT_TO_TERMINAL("connectToTerminal"),
    FORGET("forget"),
    LOGOUT("logout"),

    /**
     * Sdk General Tab
     */
    USER_INFO("userInfo"),
    PURCHASE("purchase"),
    REFUND("refund"),
    REVERSE("reverse"),
    RECONCILE("reconcile"),
    TRANSACTION_LIST("transactionList"),
    RECONCILIATION_LIST("reconciliationList"),
    TRANSACTION_BY_UUID("getTransaction"),
    RECONCILIATION_BY_UUID("getReconciliation"),

    /**
     * Sdk Job Order
     */
    PAUSE("pause"),
    RESUME("resume"),
    CANCEL("cancel");

    companion object {
        /**
         * Matches exact, case-sensitive text and returns null for anything unlisted, so "Purchase"
         * gives null while "getReconciliation" gives RECONCILIATION_BY_UUID. A new entry needs its
         * own branch here, or its text will map to null. Call this through Companion, because the
         * enum's built-in valueOf matches entry names and throws instead.
         */
        fun valueOf(type: String): HeaderRequestType? {
            return when (type) {

                /**
                 * Local
                 */
                "ping" -> PING
                "pong" -> PONG

                /**
                 * Sdk Operation Tab
                 */
                "initialize" -> INITIALIZE
                "authenticate" -> AUTHENTICATE
                "verify" -> VERIFY
                "terminalList" -> TERMINAL_LIST
                "connectToTerminal" -> CONNECT_TO_TERMINAL
                "forget" -> FORGET
                "logout" -> LOGOUT

                /**
                 * Sdk General Tab
                 */
                "userInfo" -> USER_INFO
                "purchase" -> PURCHASE
                "refund" -> REFUND
                "reverse" -> REVERSE
                "getReconciliation" -> RECONCILIATION_BY_UUID
                "getTransaction" -> TRANSACTION_BY_UUID
                "reconcile" -> RECONCILE
                "transactionList" -> TRANSACTION_LIST
                "reconciliationList" -> RECONCILIATION_LIST


                /**
                 * Sdk Job Order
                 */
                "pause" -> PAUSE
                "resume" -> RESUME
                "cancel" -> CANCEL

                else -> null
            }
        }
    }
}
