package io.weldaria.proxy.data

@Suppress("EnumEntryName")
enum class RemoteTransactionCommandType(val id: Int) {
    REMOTE_CREATE(0),
    REMOTE_CANCEL(1),
    UPDATE(2),
    OUTCOME(3),
    REMOTE_CANCEL_REVERSE(4);

    companion object {
        /**
         * Ids 0 to 4 map to entries. Any other id returns null, which callers must handle.
         */
        fun valueOf(id: Int): RemoteTransactionCommandType? = when (id) {
            0 -> REMOTE_CREATE
            1 -> REMOTE_CANCEL
            2 -> UPDATE
            3 -> OUTCOME
            4 -> REMOTE_CANCEL_REVERSE
            else -> null
        }
    }
}
