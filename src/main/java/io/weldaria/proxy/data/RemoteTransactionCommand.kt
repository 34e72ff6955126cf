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
         * Ids 0 to 7 map to entries and any other id returns null instead of throwing. A new entry
         * needs its id added here as well.
         */
        fun valueOf(id: Int): RemoteTransactionCommand? = when (id) {
            0 -> PURCHASE
            1 -> REFUND
            2 -> RECONCILE
            3 -> REVERSAL
            4 -> TRANSACTION_LIST
            5 -> RECONCILIATION_LIST
            6 -> TRANSACTION_BY_UUID
            7 -> RECONCILIATION_BY_UUID
            else -> null
        }
    }
}
