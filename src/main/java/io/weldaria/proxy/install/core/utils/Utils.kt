/*
 * Checks that a string parses to an http or https URI.
 */
package io.weldaria.proxy.install.core.utils

import android.net.Uri

fun isValidUrl(urlString: String): Boolean {
    return try {
        val uri = Uri.parse(urlString)
        uri.scheme == "http" || uri.scheme == "https"
    } catch (e: Exception) {
        false
    }
}
