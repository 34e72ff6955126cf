package io.weldaria.proxy

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import io.weldaria.proxy.connection.ConnectionCallback
import io.weldaria.proxy.connection.ConnectionStatusListener
import io.weldaria.proxy.connection.WebSocketConnectService
import io.weldaria.proxy.connection.connection_data.ConnectingData
import io.weldaria.proxy.connection.connection_data.ConnectionJob
import io.weldaria.proxy.connection.connection_data.ConnectionState
import io.weldaria.proxy.connection.connection_data.ConnectionType
import io.weldaria.proxy.connection.connection_data.SessionData
import io.weldaria.proxy.data.enums.NetworkConfiguration
import io.weldaria.proxy.hiddenApp.CommunicationService
import io.weldaria.proxy.install.InstallPlugin
import io.weldaria.proxy.install.core.data.dto.DataEnvironments
import io.weldaria.proxy.install.core.data.dto.HorizontalUI
import io.weldaria.proxy.install.core.data.dto.UIConfiguration
import io.weldaria.proxy.install.core.data.dto.UIPosition
import io.weldaria.proxy.install.core.data.dto.VerticalUI
import io.weldaria.proxy.profile.PairingProfile
import io.weldaria.proxy.ui.ShowActivity
import io.weldaria.proxy.utils.Environments
import io.weldaria.proxy.utils.PaymentText
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Created only through Builder. Each instance adds its own process lifecycle observer in place of
 * the one an earlier instance added.
 */
class WeldariaProxy private constructor(
    private val context: Context,
    port: Int = 8080,
    environment: Environments,
    locale: Locale,
    uiPosition: UIPosition,
    paymentText: PaymentText,
    deviceName: String? = null,
    private val loadingUi: Boolean,
    private val networkConfiguration: NetworkConfiguration,
    internal val connectionStatusListener: ConnectionStatusListener? = null,
) {

    private val pairingProfile = PairingProfile.getInstance(context)
    /**
     * Starts as Idle. The connection callbacks update it, and showConnection passes it to the UI
     * to observe.
     */
    internal val connectionState = MutableStateFlow<ConnectionState>(ConnectionState.Idle)

    /**
     * This is an exhaustive when expression, so any new Environments value must get a branch here
     * or the code will not compile.
     */
    private val dataEnvironments: DataEnvironments = when (environment) {
        Environments.STAGING -> DataEnvironments.STAGING
        Environments.SANDBOX -> DataEnvironments.SANDBOX
        Environments.TESTING -> DataEnvironments.TESTING
        Environments.PRODUCTION -> DataEnvironments.PRODUCTION
    }
    private val horizontalUI: HorizontalUI = UIConfiguration.getHorizontalUI(uiPosition)
    private val verticalUI: VerticalUI = UIConfiguration.getVerticalUI(uiPosition)

    private val uiConfiguration = UIConfiguration(
        horizontalUI,
        verticalUI,
        paymentText.paymentTextAr,
        paymentText.paymentTextEn
    )

    /**
     * Listener calls run on Dispatchers.Main.immediate, which runs inline when the caller is
     * already on the main thread. connectionState is written from the calling thread.
     */
    private val connectionCallback: ConnectionCallback = object : ConnectionCallback {
        override suspend fun onStarted(connectingData: ConnectingData) {
            connectionState.value = ConnectionState.Connecting(connectingData)
        }

        override fun onStopped() {
            // onStopped is not a suspend function, so it launches a coroutine instead of using
            // withContext. The launch is fire-and-forget in an unscoped CoroutineScope.
            CoroutineScope(Dispatchers.Main.immediate).launch {
                StoppedStateUpdate(this@WeldariaProxy).run()
            }
        }

        override suspend fun onPairingSucceed(sessionData: SessionData) {
            // The listener is told before the state becomes Connected, so code inside
            // the pairing notification still sees the previous state.
            withContext(Dispatchers.Main.immediate) {
                PairingSucceedNotification(this@WeldariaProxy).run()
            }
            connectionState.value = ConnectionState.Connected(
                sessionData.userToken, sessionData.connectionType, sessionData.metaData
            )
        }

        override suspend fun onUnpairingSucceed() {
            withContext(Dispatchers.Main.immediate) {
                UnpairingSucceedNotification(this@WeldariaProxy).run()
            }
        }

        override suspend fun onConnectionSucceed() {
            withContext(Dispatchers.Main.immediate) {
                ConnectionSucceedNotification(this@WeldariaProxy).run()
            }
        }

        // Only the state is updated here; no listener method is called on failure.
        override fun onConnectionFailed(error: String) {
            connectionState.value = ConnectionState.Failed(error)
        }

        override suspend fun onConnectionLost(sessionData: SessionData?) {
            withContext(Dispatchers.Main.immediate) {
                ConnectionLostNotification(this@WeldariaProxy).run()
            }
            // With null sessionData the listener is still told, but the state stays as it was
            // instead of moving to Reconnecting.
            if (sessionData != null) {
                connectionState.value = ConnectionState.Reconnecting(
                    sessionData.userToken,
                    sessionData.connectionType,
                    sessionData.metaData
                )
            }
        }
    }

    /**
     * Every job builds a new WebSocketConnectService with the application context, and the
     * instance is not kept here.
     */
    private val webSocketConnection: (ConnectionJob) -> Unit =
        { connectionJob -> WebSocketConnectService(context.applicationContext, port, deviceName, connectionCallback, connectionJob) }


    init {
        // Resolved once at construction, so installing or removing the plugin later does not
        // change the package used by this instance.
        val internalPluginPackageName = backwardSupportPluginPackageName(dataEnvironments)

        val installPlugin = InstallPlugin(
            context,
            locale,
            dataEnvironments,
            uiConfiguration,
            "0.0.3"
        )


        CommunicationService.setConfigurationValue(
            context.applicationContext,
            internalPluginPackageName,
            loadingUi,
            uiConfiguration,
            networkConfiguration,
            installPlugin
        )

        Tracker.initialize(context)

        // ProcessLifecycleOwner reports the whole app moving to foreground or background. A newly
        // added observer is brought up to the current state, so if the app is already started,
        // RESUME is sent during construction. addObserver expects the main thread, so build on the
        // main thread.
        lifecycleObserver?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
        lifecycleObserver = LifecycleEventObserver { _, event ->
            when (event) {
                // WEB_SOCKET is the only connection type handled for lifecycle events.
                Lifecycle.Event.ON_START -> when (ConnectionType.WEB_SOCKET) {
                    ConnectionType.WEB_SOCKET -> webSocketConnection(ConnectionJob.RESUME)

                }

                Lifecycle.Event.ON_STOP -> when (ConnectionType.WEB_SOCKET) {
                    ConnectionType.WEB_SOCKET -> webSocketConnection(ConnectionJob.PAUSE)
                }

                else -> {}
            }
        }.also { ProcessLifecycleOwner.get().lifecycle.addObserver(it) }
    }

    /**
     * Shows the connection UI, whose actions start, stop or unpair the connection.
     */
    fun showConnection() {
        ShowActivity.showConnection(
            context.applicationContext, connectionState, uiConfiguration, object : ShowActivity.ActionListener {
                override fun startServer(type: ConnectionType) {
                    when (type) {
                        ConnectionType.WEB_SOCKET -> webSocketConnection(ConnectionJob.START)
                    }
                }

                override fun unpair(type: ConnectionType) {
                    unpairConnection()
                }

                override fun stopServer(type: ConnectionType) {
                    when (type) {
                        ConnectionType.WEB_SOCKET -> webSocketConnection(ConnectionJob.STOP)
                    }
                }
            }
        )

    }


    /**
     *
     * Start the connection.
     * use this method instead of showConnection() if you want to handle with it.
     */
    fun startConnection() {
        webSocketConnection(ConnectionJob.START)
    }

    /**
     *
     * Stop the connection.
     * use this method instead of showConnection() if you want to handle with it.
     */
    fun stopConnection() {
        webSocketConnection(ConnectionJob.STOP)
    }

    /**
     * Unpair the existing connection.
     *
     * Returns:
     *   - `true` if the profile existed and was deleted.
     *   - `false` if no profile was present to unpair.
     */
    fun unpairConnection(): Boolean {
        // With no profile, this returns false and no listener callbacks are made.
        val isEmptyProfile = pairingProfile.profile == null
        if (isEmptyProfile)
            return false
        pairingProfile.deleteProfile()
        // These callbacks run on the caller's thread, unlike the notifications of the connection callback, and
        // onDisconnected comes before onUnpaired.
        connectionStatusListener?.onDisconnected()
        connectionStatusListener?.onUnpaired()
        return true
    }

    private fun backwardSupportPluginPackageName(environments: DataEnvironments): String {
        return when (environments) {
            // getPackageInfoCompat throws NameNotFoundException when the package is not installed,
            // and that is the only case that selects the older package.
            DataEnvironments.PRODUCTION, DataEnvironments.STAGING -> {
                try {
                    val packageManager = context.packageManager
                    getPackageInfoCompat(packageManager, environments.pluginPackageName, 0)
                    environments.pluginPackageName
                } catch (_: PackageManager.NameNotFoundException) {
                    // Fall back to the older plugin package when the current one is not installed
                    "io.weldaria.softpos"
                }
            }

            // Returned without checking whether the package is installed.
            DataEnvironments.SANDBOX, DataEnvironments.TESTING -> environments.pluginPackageName
        }
    }

    private fun getPackageInfoCompat(
        manager: PackageManager,
        packageName: String,
        flags: Int = 0
    ): PackageInfo {
        // The PackageInfoFlags overload exists from API 33. Older releases only have the int flags
        // overload.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            manager.getPackageInfo(
                packageName,
                PackageManager.PackageInfoFlags.of(flags.toLong())
            )
        } else {
            manager.getPackageInfo(packageName, flags)
        }
    }

    private companion object {
        /** The process lifecycle observer of the latest built instance. */
        var lifecycleObserver: LifecycleEventObserver? = null
    }

    class Builder {
        private lateinit var _context: Context
        private var _deviceName: String? = null
        private var _locale: Locale = Locale.getDefault()
        private var _uiPosition: UIPosition = UIPosition.DEFAULT
        private var _paymentText: PaymentText = PaymentText()
        private var _loadingUi: Boolean = true
        private var _networkConfiguration: NetworkConfiguration = NetworkConfiguration.DEFAULT
        private var _port: Int = 8080
        private var _environment: Environments? = null
        private var _connectionListener: ConnectionStatusListener? = null

        /**
         * Set the application context for the builder.
         * @param context Application context.
         */
        fun context(context: Context) = apply { _context = context }

        /**
         * Set the locale.
         * @param locale Locale object (default is device locale).
         */
        fun locale(locale: Locale) = apply { this._locale = locale }

        /**
         * Set the port for server connection.
         * @param port Port number (default is 8080).
         */
        fun port(port: Int) = apply { _port = port }

        /**
         * Set the environment (production, sandbox, etc.).
         * @param environments Environment enum.
         */
        fun environment(environments: Environments) = apply { _environment = environments }

        /**
         * Set the position of the UI.
         * @param uiPosition UIPosition enum.
         */
        fun uiPosition(uiPosition: UIPosition) = apply { this._uiPosition = uiPosition }

        /**
         * Set a custom device name (used for connection).
         * @param deviceName Device name or null to use default.
         */
        fun deviceName(deviceName: String?) = apply { this._deviceName = deviceName }

        /**
         * Customize the payment text in the UI for different languages.
         * @param paymentText PaymentText object.
         */
        fun paymentText(paymentText: PaymentText) = apply { this._paymentText = paymentText }

        /**
         * Enable or disable loading UI display.
         * @param loadingUi Boolean flag.
         */
        fun loadingUi(loadingUi: Boolean) = apply { this._loadingUi = loadingUi }

        /**
         * Set a callback listener to observe connection state changes.
         * @param connectionListener ConnectionStatusListener implementation.
         */
        fun connectionListener(connectionListener: ConnectionStatusListener) =
            apply { this._connectionListener = connectionListener }

        /**
         * Set the network configuration.
         * @param connectionSelection NetworkConfiguration object.
         */
        fun networkConfiguration(connectionSelection: NetworkConfiguration) =
            apply { this._networkConfiguration = connectionSelection }


        /**
         * Build the WeldariaProxy instance.
         * Throws if environment is not set.
         */
        fun build(): WeldariaProxy {

            // Calling build() before context() throws UninitializedPropertyAccessException on the
            // lateinit access below.
            val context = _context
            // This throws a plain Throwable, so a catch (e: Exception) around build() will not
            // catch it.
            val environment = _environment ?: throw Throwable("_environment can not be null")
            // Used only when no name was set, and the settings lookup can still yield null.
            val deviceName = _deviceName ?: Settings.Global.getString(
                _context.contentResolver, Settings.Global.DEVICE_NAME
            )

            return WeldariaProxy(
                context,
                _port,
                environment,
                _locale,
                _uiPosition,
                _paymentText,
                deviceName,
                _loadingUi,
                _networkConfiguration,
                _connectionListener
            )
        }
    }
}
