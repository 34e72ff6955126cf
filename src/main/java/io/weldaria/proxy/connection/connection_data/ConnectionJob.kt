package io.weldaria.proxy.connection.connection_data

/**
 * Enum representing different types of connection jobs.
 *
 * @property id The unique identifier for each job type.
 */
enum class ConnectionJob(val id: Int) {
    /**
     * Ids start at 1, so 0 maps to no job.
     */
    START(1),

    PAUSE(2),

    RESUME(3),

    STOP(4),

    RESULT(5);

    /**
     * This valueOf(Int) returns null for unknown ids; the enum's built-in valueOf(String) still
     * throws instead.
     */
    companion object {
        /**
         * Converts an integer ID to its corresponding ConnectionJob enum value.
         *
         * @param id The integer ID to convert
         * @return The matching ConnectionJob enum value, or null if no match is found
         */
        fun valueOf(id: Int): ConnectionJob? = when (id) {
            START.id -> START
            PAUSE.id -> PAUSE
            RESUME.id -> RESUME
            STOP.id -> STOP
            RESULT.id -> RESULT
            else -> null
        }
    }
}
