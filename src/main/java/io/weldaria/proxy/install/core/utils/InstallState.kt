/*
 * Models an install flow as a closed set of states, from idle through a start action, download
 * progress and installing, to completion or a failure carrying a server error message.
 */
package io.weldaria.proxy.install.core.utils

import io.weldaria.proxy.install.core.data.dto.ServerErrorMessage

sealed class InstallState {
    object Idle : InstallState()

    data class Start(
        val startInstallationAction: () -> Unit,
        val version: String = ""
    ) : InstallState()

    data class Downloading(val progress: Int) : InstallState()

    object Installing : InstallState()

    object Completed : InstallState()

    data class Failed(val serverErrorMessage: ServerErrorMessage) : InstallState()
}
