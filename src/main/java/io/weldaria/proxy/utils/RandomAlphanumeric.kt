package io.weldaria.proxy.utils

// Three random alphanumeric characters joined by '-', wrapped as " (x-y-z)"
fun generateRandomAlphanumericString(length: Int = 3): String {
    val allowedChars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
    return " (${(1..length).map { allowedChars.random() }.joinToString("-")})"
}
