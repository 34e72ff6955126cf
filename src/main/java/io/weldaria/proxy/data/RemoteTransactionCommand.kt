/*
 * Gives each remote transaction command a fixed Int id, and the companion's valueOf turns a raw id
 * back into its entry.
 */
package io.weldaria.proxy.data

@Suppress("EnumEntryName")
enum class RemoteTransactionCommand(val id: Int) {
    PURCHASE(0),
    REFUND(1),
    RECONCILE(2),
    REVERSAL(3),

    TRANSACTION_LIST(4),
    RECONCILIATION_LIST(5),
    TRANSACTION_BY_UUID(6),
    RECONCILIATION_BY_UUID(7);

    companion object {
        /**
         * Takes an Int, so it sits beside the enum's built-in valueOf(String); an id outside 0 to
         * 7, such as 9, returns null instead of throwing.
         */
        fun valueOf(id: Int): RemoteTransactionCommand? = when (id) {
            PURCHASE.id -> PURCHASE
            REFUND.id -> REFUND
            RECONCILE.id -> RECONCILE
            REVERSAL.id -> REVERSAL
            TRANSACTION_LIST.id -> TRANSACTION_LIST
            RECONCILIATION_LIST.id -> RECONCILIATION_LIST
            TRANSACTION_BY_UUID.id -> TRANSACTION_BY_UUID
            RECONCILIATION_BY_UUID.id -> RECONCILIATION_BY_UUID
            else -> null
        }
    }
}
