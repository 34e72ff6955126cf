package io.weldaria.proxy.utils

// Three random alphanumeric characters joined by '-', wrapped as " (x-y-z)"
fun generateRandomAlphanumericString(): String =
    " (${
        3.let { length ->
            val allowedChars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
            (1..length).map { allowedChars.random() }
                .joinToString("-")
        }
    })"
