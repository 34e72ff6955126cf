/*
 * Relays requests from a web socket client to a separate payment plugin app. It first checks
 * through InstallPlugin that the plugin's SDK is supported, installed and up to date. If any check
 * fails, it reports the status to the app callbacks and returns an error outcome over the socket.
 * Otherwise it sends a bundle through ProxyCommunicationActivity and reads the reply for pairing,
 * logout, setup and permission flags. requestCancel and getTransactionCardState bind to a service
 * in the plugin package, exchange one Messenger message and unbind. All of these read singleton
 * state that setConfigurationValue must fill first.
 */
package io.weldaria.proxy.hiddenApp

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger

import io.weldaria.proxy.CancelListener
import io.weldaria.proxy.Tracker
import io.weldaria.proxy.connection.AppCompatibility
import io.weldaria.proxy.connection.WebSocketConnectService
import io.weldaria.proxy.connection.connection_data.ConnectionStatus
import io.weldaria.proxy.connection.connection_data.ConnectionType
import io.weldaria.proxy.connection.connection_data.SessionData
import io.weldaria.proxy.connection.connection_data.SocketClient
import io.weldaria.proxy.data.AuthInfo
import io.weldaria.proxy.data.Failure
import io.weldaria.proxy.data.MetaDataObject
import io.weldaria.proxy.data.NetworkMessage
import io.weldaria.proxy.data.OutcomeNetworkMessage
import io.weldaria.proxy.data.TransactionCardListener
import io.weldaria.proxy.data.enums.HeaderRequestType
import io.weldaria.proxy.data.enums.NetworkConfiguration
import io.weldaria.proxy.handleResult
import io.weldaria.proxy.install.InstallPlugin
import io.weldaria.proxy.install.core.data.dto.UIConfiguration
import io.weldaria.proxy.ui.ShowActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object CommunicationService {

    lateinit var installPlugin: InstallPlugin


    private val job = Job()
    /**
     * Error results are launched in this scope, so onResult runs on Dispatchers.IO and send
     * returns before the result is delivered.
     */
    private val scope = CoroutineScope(job + Dispatchers.IO)
    /**
     * Package name that binds the intents and is copied into the outgoing bundle. It is lateinit,
     * so any use before setConfigurationValue throws UninitializedPropertyAccessException.
     */
    private lateinit var paymentPlugin: String
    /**
     * These defaults stay in effect until setConfigurationValue overwrites them.
     */
    private var loadingUi : Boolean = true
    private var networkConfiguration : NetworkConfiguration = NetworkConfiguration.DEFAULT
    private lateinit var uiConfiguration: UIConfiguration
    /**
     * Refreshed from MetaDataObject on every compatible send and copied into the outgoing bundle
     * by getUpdatedBundle. It stays null until the first such send.
     */
    private var proxyMetaData : String? = null

    /**
     * Overwrites every stored setting on each call, so the last configuration wins for all later
     * calls.
     */
    fun setConfigurationValue(
        context: Context,
        setPaymentPlugin: String,
        setLoadingUi : Boolean,
        setUIConfiguration: UIConfiguration,
        setNetworkConfiguration : NetworkConfiguration,
        mInstallPlugin: InstallPlugin
    ) {
        this.paymentPlugin = setPaymentPlugin
        this.loadingUi = setLoadingUi
        this.uiConfiguration = setUIConfiguration
        this.networkConfiguration = setNetworkConfiguration
        this.installPlugin = mInstallPlugin
        Tracker.screen("CommunicationService")

    }

    internal fun send(
        context: Context,
        dataReceived: String,
        networkMessage: NetworkMessage?,
        socketClient: SocketClient? = null
    ) {

        // if no sdk for this device
        if (!installPlugin.isSupportedSdk()) {
            // The compatibility checks run in a fixed order and only the first failure is
            // reported. For example, a device with an unsupported SDK that also needs an install
            // reports only sdk_not_supported.
            Tracker.event("sdk_not_supported")

            WebSocketConnectService.appStatusCallback?.unSupportedSdkVersion()

            // returnMessageError also writes the status into the incoming message's own header
            // metadata.
            val errorMessage = returnMessageError(
                networkMessage,
                AppCompatibility.UNSUPPORTED_SDK_VERSION
            )

            scope.launch {
                WebSocketConnectService.onResult(socketClient, errorMessage)
            }
        }

        // if install plugin
        else if (installPlugin.isInstallRequired()) {
            Tracker.event("sdk_install_required")

            WebSocketConnectService.appStatusCallback?.onPluginNotInstalled()
            val errorMessage = returnMessageError(
                networkMessage,
                AppCompatibility.ON_PLUGIN_NOT_INSTALLED
            )

            scope.launch {
                WebSocketConnectService.onResult(socketClient, errorMessage)
            }

        } else if (installPlugin.isUpdateRequired()) {
            Tracker.event("sdk_update_required")

            WebSocketConnectService.appStatusCallback?.onUpdateRequired()

            val errorMessage = returnMessageError(
                networkMessage,
                AppCompatibility.ON_UPDATE_REQUIRED
            )
            scope.launch {
                WebSocketConnectService.onResult(socketClient, errorMessage)
            }

        }
        // if openPlugin IF compatible
        else {

            // This is null when the message or its header is null; the bundle then carries null
            // tokens.
            val authInfo: AuthInfo? = networkMessage?.header?.authInfo

            val messageBundle =
                buildMessageBundle(dataReceived, authInfo)
            // The job id is recorded before the plugin is contacted, and it becomes null when no
            // message was parsed.
            WebSocketConnectService.currentJobID = networkMessage?.header?.id
            proxyMetaData = MetaDataObject.metaDataJson


            val operation = networkMessage?.header?.operation
            // Only USER_INFO operations add a requestCommand entry; all other operations leave it
            // out of the bundle.
            if (operation == HeaderRequestType.USER_INFO.type) {
                messageBundle.putInt("requestCommand", 112)
            }


            // The lambda receives the reply bundle. If handleResult returns null, nothing is sent
            // to the socket, but the flags below are still processed.
            ProxyCommunicationActivity.send(context, getUpdatedBundle(context, messageBundle)) {

                handleResult(
                    it
                )?.let { result ->
                    WebSocketConnectService.onResult(socketClient, result)
                }

                val userToken = it.getString("userToken", null)
                val terminalToken = it.getString("terminalToken", null)
                val logout = it.getBoolean("logout", false)
                val isInitialized = it.getBoolean("isInitialized", false)
                val permissionsRequired = it.getBoolean("permissionsRequired", false)


                // A null or blank token skips pairing. A reply carrying both a token and logout
                // runs both blocks in order, so the profile is saved and then unpaired.
                if (!userToken.isNullOrBlank()) {
                    Tracker.event("proxy_user_loggedin")

                    val connectionSession = SessionData(
                        ConnectionType.WEB_SOCKET,
                        userToken,
                        terminalToken,
                        socketClient?.metaData
                    )
                    WebSocketConnectService.callback?.onPairingSucceed(connectionSession)
                    WebSocketConnectService.pairingProfile?.saveProfile(connectionSession)
                    socketClient?.changeStatus(ConnectionStatus.CONNECTED, true, null, 6)
                }
                if (logout) {
                    Tracker.event("proxy_user_loggedout")

                    ShowActivity.actionListener?.unpair(ConnectionType.WEB_SOCKET)
                    socketClient?.changeStatus(ConnectionStatus.CONNECTED, false, null, 6)
                    WebSocketConnectService.callback?.onUnpairingSucceed()
                }

                // Setup and permission flags are independent, so one reply can trigger both
                // callbacks.
                if (isInitialized) {

                    WebSocketConnectService.appStatusCallback?.onSetupCompleted()
                }

                if (permissionsRequired) {

                    WebSocketConnectService.appStatusCallback?.onInvalidHealthCheck()
                    Tracker.event("proxy_permissions_required")
                }
            }
        }
    }

    /**
     * Modifies the caller's metaData in place, which does nothing if the header or metaData is
     * null. It returns an outcome that reuses that same header with an empty body, so the status
     * travels in the header.
     */
    private fun returnMessageError(
        networkMessage: NetworkMessage?,
        invalidStatus: AppCompatibility
    ): OutcomeNetworkMessage {
        networkMessage?.header?.metaData?.appRequirement = invalidStatus.type
        return OutcomeNetworkMessage(
            networkMessage?.header,
            ""
        )
    }


    /**
     * Mutates and returns the same bundle instance, adding the stored configuration to the request
     * built by buildMessageBundle. It reads the lateinit uiConfiguration and paymentPlugin, so it
     * needs setConfigurationValue first.
     */
    private fun getUpdatedBundle(context: Context, bundle: Bundle) = bundle.apply {

        putString("sdkType", "proxy")
        putString("clientPackageName", context.applicationContext.packageName)
        // Together with enableUiHidden below, this asks for hidden UI that cannot be dismissed.
        putBoolean("enableUiDismiss", false) // if display hiddenUi, close ui dismiss

        putBoolean("enableUiHidden", true)

        putString("paymentTextAr", uiConfiguration.paymentTextAr)
        putString("paymentTextEn", uiConfiguration.paymentTextEn)
        putInt("verticalUi", uiConfiguration.verticalUi.id)
        putInt("horizontalUi", uiConfiguration.horizontalUi.id)
        putInt("networkConfiguration", networkConfiguration.id)
        putBoolean("loadingUi", loadingUi)
        putString("paymentPlugin", paymentPlugin)
        putString("sdkVersion", "3")
        // This is null before the first compatible send, and putString stores that null as is.
        putString("proxyMetaData", proxyMetaData)
    }

    /**
     * Stores the raw received text unchanged, and places the user token under the loginSessionUuid
     * key.
     */
    internal fun buildMessageBundle(
        networkMessage: String,
        authInfo: AuthInfo?
    ): Bundle {

        return Bundle().apply {
            putString("networkMessage", networkMessage)
            putString("loginSessionUuid", authInfo?.userToken)
            putString("terminalToken", authInfo?.terminalToken)
        }
    }


    fun requestCancel(
        context: Context,
        cancelWithReverse: Boolean,
        bundle: Bundle,
        listener: CancelListener
    ) {
        // Replies are handled on the main looper, so listener callbacks run on the main thread.
        // Each reply calls both onCancel and onCancelWithReverse, then the service is unbound.
        lateinit var conn: ServiceConnection
        // The handler refers to conn before it is assigned. This works because replies can only
        // arrive after onServiceConnected, which runs once conn is set and bound.
        val incomingHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msgFromPaymentPlugin: Message) {
                super.handleMessage(msgFromPaymentPlugin)
                val receivedBundle = msgFromPaymentPlugin.data

                // Both values default to false when the reply bundle lacks the key.
                val cancelWithReverseStatus =
                    receivedBundle.getBoolean("cancelWithReverseStatus")
                val cancelStatus = receivedBundle.getBoolean("cancelStatus")

                listener.onCancel(cancelStatus)
                listener.onCancelWithReverse(cancelWithReverseStatus)
                context.applicationContext.unbindService(conn)
            }

        }


        conn = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                val sdkMessenger = Messenger(incomingHandler)

                // The reply messenger is passed both as the message object and as replyTo.
                val sdkMessage = Message.obtain(null, 0, sdkMessenger)

                // The two flags are always opposites, so exactly one cancel mode is requested. The
                // caller's bundle is modified in place.
                bundle.putBoolean("cancelTransaction", !cancelWithReverse)
                bundle.putBoolean("cancelTransactionWithReverse", cancelWithReverse)
                sdkMessage.data = bundle
                sdkMessage.replyTo = sdkMessenger

                val messenger = Messenger(service)
                messenger.send(sdkMessage)
            }

            // A lost connection reports a general failure instead of any cancel result.
            override fun onServiceDisconnected(name: ComponentName?) {
                listener.onCancelFailure(Failure.General)
                context.applicationContext.unbindService(this)
            }

        }

        // next call require package name, because we might have another application also has a service could handle the same intent
        Intent("pluginService").also {
            it.setPackage(paymentPlugin)
            context.applicationContext.bindService(
                it,
                conn,
                Context.BIND_AUTO_CREATE
            )
        }
    }


    /**
     * Asks the plugin for the current card state and passes the returned cardStatus to the
     * listener, then unbinds. cardStatus is null when the reply lacks that key.
     */
    fun getTransactionCardState(context: Context,listener: TransactionCardListener) {
        lateinit var conn: ServiceConnection
        // The same deferred use of conn as in requestCancel applies here.
        val incomingHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msgFromPaymentPlugin: Message) {
                super.handleMessage(msgFromPaymentPlugin)
                val receivedBundle = msgFromPaymentPlugin.data

                val cardStatus =
                    receivedBundle.getString("cardStatus")

                listener.onState(cardStatus)
                context.applicationContext.unbindService(conn)
            }

        }


        conn = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                val sdkMessenger = Messenger(incomingHandler)

                // No data bundle is attached; the request carries only the reply messenger.
                val sdkMessage = Message.obtain(null, 0, sdkMessenger)


                sdkMessage.replyTo = sdkMessenger

                val messenger = Messenger(service)
                messenger.send(sdkMessage)
            }

            // If the service is lost, the listener receives onFailed rather than onState.
            override fun onServiceDisconnected(name: ComponentName?) {
                listener.onFailed(Failure.General)
                context.applicationContext.unbindService(this)
            }

        }

        // next call require package name, because we might have another application also has a service could handle the same intent
        Intent("transactionCardService").also {
            it.setPackage(paymentPlugin)
            context.applicationContext.bindService(
                it,
                conn,
                Context.BIND_AUTO_CREATE
            )
        }
    }
}
