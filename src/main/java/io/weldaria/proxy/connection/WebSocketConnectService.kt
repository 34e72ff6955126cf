/*
 * Runs an embedded Jetty WebSocket server on the port stored in the companion, advertises it
 * through NsdManager, and keeps every connected session in the shared socketClientFlow. The
 * companion's invoke stores the port, callback and pairing profile, then starts the service with a
 * job id that onStartCommand turns into start, stop, pause, resume or result handling. Each
 * session stays in socketClientFlow until its frame loop ends, and its binary frames are parsed by
 * SessionDataHandler on the service scope. A background loop pings every client each round and
 * counts down the client's interval, marking it unhealthy as the interval runs low. Replies to
 * clients go through the companion's onResult.
 */
package io.weldaria.proxy.connection

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Bundle
import android.os.IBinder
import io.ktor.http.Headers
import io.ktor.server.application.install
import io.ktor.server.engine.embeddedServer
import io.ktor.server.jetty.Jetty
import io.ktor.server.jetty.JettyApplicationEngine
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.websocket.Frame
import io.ktor.websocket.send
import io.weldaria.proxy.R
import io.weldaria.proxy.SocketClientFlow
import io.weldaria.proxy.Tracker
import io.weldaria.proxy.connection.connection_data.AppStatus
import io.weldaria.proxy.connection.connection_data.ConnectingData
import io.weldaria.proxy.connection.connection_data.ConnectionJob
import io.weldaria.proxy.connection.connection_data.ConnectionStatus
import io.weldaria.proxy.connection.connection_data.MessageType
import io.weldaria.proxy.connection.connection_data.SocketClient
import io.weldaria.proxy.data.MessageHeader
import io.weldaria.proxy.data.MetaDataObject
import io.weldaria.proxy.data.OutcomeNetworkMessage
import io.weldaria.proxy.data.enums.HeaderRequestType
import io.weldaria.proxy.jobs.PingPong
import io.weldaria.proxy.profile.PairingProfile
import io.weldaria.proxy.utils.generateRandomAlphanumericString
import io.weldaria.proxy.utils.getDeviceMetaData
import io.weldaria.proxy.utils.isBothWifiAndHotspotDisabledWhileMobileDataEnabled
import io.weldaria.proxy.utils.isBothWifiAndMobileDataDisabled
import io.weldaria.proxy.utils.json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.ServerSocket
import java.util.Collections
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

class WebSocketConnectService : Service() {

    /**
     * Returning null means the service can only be started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Parent of every coroutine launched on scope (ping loop, profile collector, accept loop,
     * frame handlers); cancelling it in stopWebSocketServer ends them all at once.
     */
    private val job = Job()
    private val scope = CoroutineScope(job + Dispatchers.IO)

    /**
     * Held for a whole ping round so that rounds never overlap.
     */
    private val mutex = Mutex()

    /**
     * Runs when the instance is built, before onCreate, so the ping loop exists even while no
     * client is connected; a round with an empty socketClientFlow sends nothing.
     */
    init {
        Tracker.screen("WebSocketConnectService")

        scope.launch {
            // The flow's current value is skipped: only a later unpairing resets the state, so a
            // service started by a pause or resume job leaves the state as it was.
            pairingProfile?.profileFlow?.drop(1)?.collect(ConnectStateCollector(this@WebSocketConnectService))
        }

        scope.launch {
            while (isActive) {
                mutex.withLock {
                    socketClientFlow.forEach { socketClient ->

                        val pingMessage = PingPong.buildPingMessage(metaDataObject)

                        // metaDataObject stays null in the ping until initMetaData has run.
                        onResult(socketClient, pingMessage)

                        Timber.i("----> ping is sent ")
                        Tracker.event("device_ping_sent")

                        // Only values 1 to 6 are decremented and 0 is left alone. Starting at 6,
                        // rounds give 5, 4, 3, 2, 1 and then 0. NOT_HEALTHY is reported at 3, 2
                        // and 1, so three times, and nothing more once the interval reaches 0.
                        if (socketClient.interval in 1..6) socketClient.interval -= 1

                        if (socketClient.interval in 1..3) {
                            socketClient.changeStatus(
                                ConnectionStatus.NOT_HEALTHY,
                                null,
                                null,
                                socketClient.interval
                            )
                        }
                    }
                }
                // The wait comes after the sends, so a round starts about every two seconds plus
                // the time the sends took.
                delay(2000)
            }
        }
    }

    /**
     * Null means no server is running; createServer checks it to avoid a second engine, and
     * stopWebSocketServer resets it.
     */
    private var embeddedServer: JettyApplicationEngine? = null

    /**
     * Null until onCreate; getIpv4HostAddress accepts null and then falls back to scanning the
     * interfaces.
     */
    private var connectivityManager: ConnectivityManager? = null

    override fun onCreate() {
        super.onCreate()
        connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // A null intent or a missing extra becomes -1 before the lookup; any result other than the
        // five handled jobs does nothing.
        when (ConnectionJob.valueOf(intent?.extras?.getInt(JOB, -1) ?: -1)) {
            ConnectionJob.START -> startWebSocketServer()
            ConnectionJob.STOP -> stopWebSocketServer()
            ConnectionJob.PAUSE -> pauseWebSocketServer()
            ConnectionJob.RESUME -> resumeWebSocketServer()
            ConnectionJob.RESULT -> onResultReturned(intent?.extras)
            else -> {}
        }

        // The base class gives the default sticky restart behaviour of a started Service.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * The two network checks run in this order, so with everything off the first message wins. Any
     * throwable from createServer is reported through the callback instead of propagating, using
     * the fallback string when it has no message.
     */
    private fun startWebSocketServer() {
        if (isBothWifiAndMobileDataDisabled()) {
            Tracker.event("websocket_connection_failed")
            callback?.onConnectionFailed(getString(R.string.enable_wifi_or_enable_mobile_data))
            return
        }

        if (isBothWifiAndHotspotDisabledWhileMobileDataEnabled()) {
            Tracker.event("websocket_connection_failed")
            callback?.onConnectionFailed(getString(R.string.enable_wifi_or_enable_hotspot))
            return
        }
        try {
            createServer()
        } catch (throwable: Throwable) {
            callback?.run {
                onConnectionFailed(throwable.message ?: getString(R.string.start_server_error))
            }
        }
    }

    private fun createServer() {

        // Runs even when the server already exists, so a repeated START reports the connecting
        // state again without building a second engine.
        onConnectingState()

        if (embeddedServer != null) {
            return
        }
        // The block is the server's application module, so registerService runs as the engine
        // starts it. start(false) does not wait for the server to stop and returns at once.
        embeddedServer = embeddedServer(Jetty, port = socketPort) {
            registerService()

            install(WebSockets)
            routing(WebSocketRouteHandler(this@WebSocketConnectService))
        }.start(false)
    }

    /**
     * Port 0 makes the system choose a free port for the accept loop. The NSD record still
     * advertises socketPort, the WebSocket port, and carries the local IPv4 address as an
     * attribute.
     */
    private fun registerService() {
        ServerSocket(0).let { serverSocket ->
            mNextPort = serverSocket.localPort
            mLocalAddress = getIpv4HostAddress(connectivityManager)
            scope.launch { ServerAcceptLoop(serverSocket).run(this) }
        }

        // Register a new service record
        val serviceInfo = NsdServiceInfo().apply {
            this.serviceName = deviceName
            this.serviceType = "_npterminal._tcp"
            this.port = socketPort
            this.setAttribute("address", mLocalAddress)
        }
        // Registration completes asynchronously; the outcome arrives on registrationListener.
        nsdManager = (this.getSystemService(Context.NSD_SERVICE) as NsdManager).apply {
            registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener)
        }
    }

    /**
     * Assigned only in registerService, which is why stopWebSocketServer checks isInitialized
     * before unregistering.
     */
    private lateinit var nsdManager: NsdManager

    private lateinit var mServiceName: String
    private var mNextPort: Int = 0
    private var mLocalAddress: String? = null
    private val registrationListener = object : NsdManager.RegistrationListener {
        override fun onServiceRegistered(nsdServiceInfo: NsdServiceInfo) {
            // NSD may rename the service to resolve a name conflict, so this can differ from
            // deviceName.
            mServiceName = nsdServiceInfo.serviceName
            Timber.i("Success service register !! $mServiceName \n $mLocalAddress:$mNextPort")
        }

        override fun onRegistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
            Timber.i("Registration failed! error: $errorCode")
        }

        override fun onServiceUnregistered(serviceInfo: NsdServiceInfo) {
            Timber.i("Service has been unregistered")
        }

        override fun onUnregistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
            Timber.i("Unregistration failed! error: $errorCode")
        }
    }

    /**
     * Suspends for the lifetime of one session. A missing x-device-info header gives the client
     * null metadata. Binary frames are handed off without waiting; any other frame type ends the
     * loop through the return. The finally block still runs on that return, on an exception and on
     * a normal close, so the client is always removed and the connecting state is reported again.
     */
    internal suspend fun pushClientToArray(defaultWebSocketServerSession: DefaultWebSocketServerSession) {

        val metaData =
            getDeviceInfoHeader(defaultWebSocketServerSession.call.request.headers)

        val socketClient = SocketClient(defaultWebSocketServerSession, metaData)

        socketClientFlow.add(socketClient)

        try {
            for (frame in defaultWebSocketServerSession.incoming) {
                Timber.i("incoming", "----> frame")
                when (frame) {
                    is Frame.Binary -> handleReceivedSessionData(frame.data, socketClient)
                    else -> {
                        Timber.i("add to replay queue: error")
                        return
                    }
                }
            }
        } catch (t: Throwable) {
            Timber.i(t.stackTraceToString())
        } finally {
            Timber.i("connect: lost")

            Tracker.event("websocket_connection_lost")

            callback?.onConnectionLost()

            socketClientFlow.remove(socketClient)

            onConnectingState()
        }
    }

    /**
     * Launched on the service scope rather than the session, so a frame's handling can still be
     * running after the next frame arrives or after the session ends, until job is cancelled.
     */
    private fun handleReceivedSessionData(
        receivedData: ByteArray,
        socketClient: SocketClient
    ) = scope.launch {
        SessionDataHandler(receivedData, this@WebSocketConnectService, socketClient).handle()
    }

    /**
     * Rebuilds the metadata sent in ping, pause and resume headers, taking the app status from
     * inPauseState and the address from the current network.
     */
    internal fun initMetaData() {
        metaDataObject = getDeviceMetaData().apply {
            appStatus = AppStatus.valueOf(inPauseState.get()).name.lowercase()
            ip_address = getIpv4HostAddress(connectivityManager)
        }
    }

    /**
     * The engine is stopped and cleared before NSD is unregistered. runCatching absorbs the
     * failure raised when the listener was never registered. The callback hears onStopped before
     * it is cleared, and cancelling job ends every coroutine of this instance before the service
     * stops itself.
     */
    private fun stopWebSocketServer() {
        Tracker.event("websocket_stopped")
        embeddedServer?.stop()
        embeddedServer = null
        if (this::nsdManager.isInitialized) runCatching { nsdManager.unregisterService(registrationListener) }
        socketClientFlow.clear()
        callback?.onStopped()
        callback = null
        job.cancel()
        stopSelf()
    }

    private fun pauseWebSocketServer() {
        // The flag is set before the messages go out, so initMetaData called from now on reports
        // the paused status.
        inPauseState.set(true)
        Timber.i("pauseWebSocketServer")
        Tracker.event("device_paused")

        scope.launch {
            socketClientFlow.forEach { socketClient ->

                val pauseMessage = OutcomeNetworkMessage(
                    MessageHeader(
                        id = UUID.randomUUID().toString(),
                        operation = HeaderRequestType.PAUSE.type,
                        type = MessageType.REQUEST.name.lowercase(),
                        metaData = metaDataObject
                    ),
                    payload = HeaderRequestType.PAUSE.type
                )

                onResult(socketClient, pauseMessage)
            }
        }
    }

    private fun resumeWebSocketServer() {
        // Cleared before sending, mirroring pauseWebSocketServer, with the RESUME string in the
        // header and payload.
        inPauseState.set(false)
        Timber.i("resumeWebSocketServer")
        Tracker.event("device_resumed")

        scope.launch {
            socketClientFlow.forEach { socketClient ->

                val resumeMessage = OutcomeNetworkMessage(
                    MessageHeader(
                        id = UUID.randomUUID().toString(),
                        operation = HeaderRequestType.RESUME.type,
                        type = MessageType.REQUEST.name.lowercase(),
                        metaData = metaDataObject
                    ),
                    payload = HeaderRequestType.RESUME.type
                )

                onResult(socketClient, resumeMessage)
            }
        }
    }

    private fun onResultReturned(bundle: Bundle?) {

        // A null bundle or a missing RESULT_BYTES entry does nothing.
        bundle?.getByteArray(RESULT_BYTES)?.let {
            Timber.i("add to replay queue: $it")
        }
    }

    /**
     * Removing the app's task tears the server down the same way as a STOP job.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        stopWebSocketServer()
        super.onTaskRemoved(rootIntent)
    }

    /**
     * With a stored pairing profile the callback hears onConnectionLost with that profile; without
     * one it hears onStarted with the address and port to pair against. The address becomes an
     * empty string when none is found.
     */
    internal fun onConnectingState() = scope.launch {

        val profile = pairingProfile?.profile

        if (profile != null) {
            callback?.onConnectionLost(profile)
            Tracker.event("websocket_connection_lost")
        }
        else {
            Tracker.event("websocket_connection_started")

            callback?.onStarted(
                ConnectingData.WebSocket(
                    hostIpv4Address = getIpv4HostAddress(connectivityManager) ?: "",
                    hostPort = socketPort.toString()
                )
            )
        }
    }

    private fun getIpv4HostAddress(connectivityManager: ConnectivityManager?): String? {
        val activeNetwork = connectivityManager?.activeNetwork
        val linkProperties = connectivityManager?.getLinkProperties(activeNetwork)
        val address = linkProperties?.linkAddresses
            ?.firstOrNull { it.address is Inet4Address && !it.address.isLoopbackAddress && it.address.isSiteLocalAddress }
            ?.address?.hostAddress
        return if (address != null) { address } else { // if null, fall back to the first non-loopback IPv4 address of any interface
            val interfaces = NetworkInterface.getNetworkInterfaces()
            if (interfaces != null) {
                for (networkInterface in Collections.list(interfaces)) {
                    val interfaceAddress = networkInterface.inetAddresses?.let { Collections.list(it) }
                        ?.firstOrNull { it is Inet4Address && !it.isLoopbackAddress }
                        ?.hostAddress
                    if (interfaceAddress != null) {
                        return interfaceAddress
                    }
                }
            }
            return null
        }
    }

    /**
     * Null when the header is absent.
     */
    private fun getDeviceInfoHeader(headers: Headers) =
        headers["x-device-info"]?.let { MetaDataObject.valueOf(it) }

    /**
     * Companion state outlives any one service instance and is written by invoke before the
     * service starts.
     */
    companion object {

        private const val JOB = "job"

        private const val RESULT_BYTES = "result_bytes"

        /**
         * Same default as invoke's parameter; replaced on every invoke.
         */
        private var socketPort: Int = 8080

        internal var callback: ConnectionCallback? = null

        /**
         * Written at the end of invoke, after the start request; registerService reads it when the
         * server starts.
         */
        private lateinit var deviceName: String

        internal var appStatusCallback: AppStatusCallback? = null

        var pairingProfile: PairingProfile? = null

        val socketClientFlow = SocketClientFlow()

        /**
         * The pause state shared with initMetaData, which turns it into the app status string.
         */
        internal var inPauseState = AtomicBoolean(false)

        internal var currentJobID: String? = null

        fun setAppStatusCallback(appStatusCallback: AppStatusCallback) {
            this.appStatusCallback = appStatusCallback
        }

        /**
         * Called as WebSocketConnectService(context, ...), which starts the service rather than
         * building an instance. When startService throws because the app is in the background, the
         * job is only logged and dropped, though the port, callback and profile are already
         * stored.
         */
        operator fun invoke(
            context: Context,
            webSocketPort: Int = 8080,
            modifiedDeviceName: String?,
            connectionCallback: ConnectionCallback,
            connectionJob: ConnectionJob
        ) {
            pairingProfile = PairingProfile.getInstance(context)
            socketPort = webSocketPort
            callback = connectionCallback

            Intent(context, WebSocketConnectService::class.java)
                .apply {
                    putExtras(Bundle().apply { putInt(JOB, connectionJob.id) })
                }.apply {
                    try {
                        context.startService(this)
                    } catch (t: Throwable) {
                        Timber.i("service was started while app is in background $t")
                    }
                }

            // Without a given name, a fixed prefix followed by a random alphanumeric string is
            // used.
            deviceName = modifiedDeviceName ?: "Tap to pay${generateRandomAlphanumericString()}"
        }

        /**
         * Encodes with the shared json instance into UTF-8 bytes and sends them as one binary
         * frame. A null client sends nothing, and send failures are logged but not rethrown, so
         * callers keep looping over clients.
         */
        suspend fun onResult(socketClient: SocketClient?, outcomeNetworkMessage: OutcomeNetworkMessage) {
            Timber.i("socketClient-->" + outcomeNetworkMessage.header?.operation)
            Timber.i("outcomeNetworkMessage-->" + Json.encodeToString(outcomeNetworkMessage))

            json.encodeToString(outcomeNetworkMessage).toByteArray(Charsets.UTF_8).also {
                try {
                    socketClient?.session?.send(it)
                } catch (e: Throwable) {
                    Timber.e(e.stackTraceToString())
                }
            }
        }
    }

    /**
     * Null until initMetaData runs; ping, pause and resume headers then carry null metadata.
     */
    internal var metaDataObject: MetaDataObject? = null
}
