/*
 * Gives each remote transaction command type a fixed Int id, with a lookup from a raw id back to
 * its entry.
 */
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
         * Ids 0 to 4 resolve to entries; any other id, such as -1, returns null.
         */
        fun valueOf(id: Int): RemoteTransactionCommandType? = when (id) {
            REMOTE_CREATE.id -> REMOTE_CREATE
            REMOTE_CANCEL.id -> REMOTE_CANCEL
            UPDATE.id -> UPDATE
            OUTCOME.id -> OUTCOME
            REMOTE_CANCEL_REVERSE.id -> REMOTE_CANCEL_REVERSE
            else -> null
        }
    }
}
