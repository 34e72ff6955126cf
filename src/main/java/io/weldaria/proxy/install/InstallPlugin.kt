package io.weldaria.proxy.install

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.ChecksSdkIntAtLeast
import androidx.annotation.RequiresApi
import io.weldaria.proxy.install.core.data.dto.DataEnvironments
import io.weldaria.proxy.install.core.data.dto.UIConfiguration
import io.weldaria.proxy.install.core.data.remote.SdkApiClient
import io.weldaria.proxy.install.core.data.remote.ServiceApi
import io.weldaria.proxy.install.core.listener.InstallListener
import io.weldaria.proxy.install.core.utils.UrlManager
import io.weldaria.proxy.install.ui.WeldariaInstallActivity
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class InstallPlugin(
    private val context: Context,
    private val locale: Locale,
    private val dataEnvironment: DataEnvironments,
    private val uiConfiguration: UIConfiguration,
    versionName: String,
) {

    private val scope = CoroutineScope(Dispatchers.IO)

    internal var isUpdateNeeded = false

    internal var isForceUpdate = false

    /**
     * Resolved once at construction, so a package installed later does not change the name this
     * instance uses.
     */
    private val paymentPlugin = backwardSupportPluginPackageName(dataEnvironment)

    private val serviceApi =
        SdkApiClient(
            context = context,
            applicationPid = context.packageName,
            url = dataEnvironment.serverUrl,
            versionName = versionName
        )

    internal var remotePluginVersion = -1L

    private val urlManager = UrlManager(getSharedPreferences(), serviceApi)

    /**
     * Runs in the background. Until it completes, remotePluginVersion stays -1 and both update
     * flags stay false. With no remote package the version is -1, so isUpdateNeeded is false.
     * Example: installed 5 and remote 7 gives true; not installed (-1) and remote 7 also gives
     * true.
     */
    init {
        val deferredPackage = scope.async { urlManager.getInstallUrl() }
        scope.launch {
            val remotePackage = deferredPackage.await()
            remotePluginVersion = remotePackage?.version ?: -1L
            isUpdateNeeded = getInstalledPluginVersion() < remotePluginVersion
            isForceUpdate = remotePackage?.is_force_update ?: false
        }
    }

    private fun getPluginPackage() = try {
        context.packageManager.getPackageInfo(paymentPlugin, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    internal fun getInstalledPluginVersion(): Long {
        val pluginPackage = getPluginPackage()
        return if (pluginPackage != null) {
            // longVersionCode needs API 28, so older devices report the int versionCode. -1 means
            // not installed and sits below any real remote version.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
                pluginPackage.longVersionCode
            else
                pluginPackage.versionCode.toLong()
        } else {
            -1L
        }
    }

    private fun backwardSupportPluginPackageName(dataEnvironment: DataEnvironments): String {
        return when (dataEnvironment) {
            // Uses the environment's package only if it is already installed, and otherwise the
            // fixed fallback name. Sandbox and testing never fall back.
            DataEnvironments.PRODUCTION, DataEnvironments.STAGING -> {
                try {
                    context.packageManager.getPackageInfo(dataEnvironment.pluginPackageName, 0)
                    dataEnvironment.pluginPackageName
                } catch (exception: PackageManager.NameNotFoundException) {
                    "io.weldaria.softpos"
                }
            }
            DataEnvironments.SANDBOX, DataEnvironments.TESTING -> {
                dataEnvironment.pluginPackageName
            }
        }
    }

    private fun getSharedPreferences(): SharedPreferences {
        return context.getSharedPreferences("weldaria-sdk-shared-preferences", Context.MODE_PRIVATE)
    }

    private fun isPackageExist(): Boolean {
        return try {
            context.packageManager.getPackageInfo(paymentPlugin, 0)
            true
        } catch (exception: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Checks if the required API level is supported for performing WeldaRia payments.
     * This function verifies whether the device's API level is at least 26 (Oreo) or higher.
     *
     * @return Boolean
     * - true:  if the API level is 26 or higher, indicating support for relative WeldaRia actions.
     * - false: if the API level is lower than 26, indicating that relative WeldaRia actions are not supported.
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.O)
    fun isSupportedSdk() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /**
     * Checks whether the WeldaRia plugin needs to be downloaded and installed on the device.
     * This function determines whether the plugin needs to be installed based on its presence on the system.
     *
     * @return Boolean
     * - true:  if the plugin is not installed on the device and needs to be downloaded and installed.
     * - false: if the plugin is already installed and available for use.
     */
    fun isInstallRequired(): Boolean {
        return !isPackageExist()
    }

    /**
     * Checks whether the WeldaRia plugin needs to be updated on the device.
     * This function returns whether the remote install information marks the update as forced.
     *
     * @return Boolean
     * - true:  if a forced update was reported for the plugin.
     * - false: otherwise.
     */
    fun isUpdateRequired(): Boolean {
        // Reflects only the forced-update flag from the background fetch. It is false until that
        // fetch finishes, even when isUpdateNeeded is true.
        return isForceUpdate
    }

    /**
     * Installs or updates the WeldaRia plugin.
     * This function opens the install screen and suspends until it reports whether the plugin was installed.
     *
     */
    @RequiresApi(Build.VERSION_CODES.O)
    suspend fun install(): Boolean {
        // Unbuffered channel: onInstallCompleted suspends until this call takes the value, and
        // only the first report is used.
        val isInstalled = Channel<Boolean>()
        WeldariaInstallActivity.startActivity(
            context,
            dataEnvironment,
            uiConfiguration,
            object : InstallListener {

                override val serviceApi: ServiceApi
                    get() = this@InstallPlugin.serviceApi

                override val locale: Locale
                    get() = this@InstallPlugin.locale

                override val paymentPluginName: String
                    get() = this@InstallPlugin.paymentPlugin

                override val isMustInstall: Boolean
                    get() = this@InstallPlugin.isInstallRequired()

                override suspend fun onInstallCompleted(isSuccess: Boolean) {
                    isInstalled.send(isSuccess)
                }
            })
        val isAppInstalled = isInstalled.receiveAsFlow().first()
        if (isAppInstalled) {
            // Only the pending-update flag is cleared, and only on success. remotePluginVersion
            // keeps its fetched value.
            isUpdateNeeded = false
        }
        return isAppInstalled
    }
}
