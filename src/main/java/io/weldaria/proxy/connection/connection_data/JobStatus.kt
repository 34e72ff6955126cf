/*
 * Pairs each job status with its lowercase text, and valueOf parses that text back.
 */
package io.weldaria.proxy.connection.connection_data

enum class JobStatus(val type: String) {
    SUCCESS("success"),
    FAILURE("failure");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Success" or any other text returns null.
         */
        fun valueOf(type: String): JobStatus? {
            return when (type) {
                "success" -> SUCCESS
                "failure" -> FAILURE
                else -> null
            }
        }
    }
}
