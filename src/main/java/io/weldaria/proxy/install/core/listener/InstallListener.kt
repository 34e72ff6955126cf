/*
 * Gives an install flow its settings and service API, and receives a suspending callback reporting
 * whether installation succeeded.
 */
package io.weldaria.proxy.install.core.listener

import io.weldaria.proxy.install.core.data.remote.ServiceApi
import java.util.Locale

interface InstallListener {
    val isMustInstall: Boolean
    val paymentPluginName: String
    val locale: Locale
    val serviceApi: ServiceApi
    suspend fun onInstallCompleted(isSuccess: Boolean)
}
