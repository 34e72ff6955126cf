/*
 * Closed set of install failure reasons: the object cases carry no data, while network and install
 * failures carry error text.
 */
package io.weldaria.proxy.install.core.data.dto

sealed class InstallationFailure {
    object AlreadyInstalled : InstallationFailure()
    object DownloadedFileNotFound : InstallationFailure()
    object UnsupportedSdkVersion : InstallationFailure()
    data class NetworkError(val message: String) : InstallationFailure()
    data class InstallFailed(val error: String) : InstallationFailure()
}
