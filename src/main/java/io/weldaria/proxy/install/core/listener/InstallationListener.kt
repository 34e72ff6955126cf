/*
 * Callbacks for a download-then-install sequence: download start, integer progress and failure,
 * then installation start, completion or a typed failure.
 */
package io.weldaria.proxy.install.core.listener

import io.weldaria.proxy.install.core.data.dto.InstallationFailure

interface InstallationListener {
    fun onDownloadStart()
    fun onDownloadProgressChange(progress: Int)
    fun onDownloadFailed()
    fun onInstallationStart()
    fun onInstallationCompleted()
    fun onInstallationFailed(installationError: InstallationFailure)
}
