/*
 * Maps a boolean to a status: false gives Active and true gives Paused.
 */
package io.weldaria.proxy.connection.connection_data

enum class AppStatus(val type: Boolean) {
    Active(false),
    Paused(true);

    companion object {
        fun valueOf(type: Boolean): AppStatus {
            return if (!type) Active else Paused
        }
    }
}
