/*
 * Runs an Android service that hosts a Jetty WebSocket server and accepts one client session at a
 * time, admitting it only when its uuid_param query parameter matches. Callers use the companion
 * invoke functions, which store the port, callback and pairing profile in companion fields and
 * then start the service with a ConnectionJob id that onStartCommand dispatches on. Pause and
 * resume markers and serialized transaction results are added to the shared stateQueue and
 * replayQueue. Two loops on the service scope send the head of each queue through the current
 * session. Connection outcomes go back through the companion callback, and a null emission from
 * the profile flow closes the active session.
 */
package io.weldaria.proxy.connection.webSocket

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.IBinder
import io.ktor.http.Headers
import io.ktor.http.Parameters
import io.ktor.server.application.install
import io.ktor.server.engine.embeddedServer
import io.ktor.server.jetty.Jetty
import io.ktor.server.jetty.JettyApplicationEngine
import io.ktor.server.plugins.MissingRequestParameterException
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.send
import io.weldaria.proxy.R
import io.weldaria.proxy.connection.ConnectionCallback
import io.weldaria.proxy.connection.connection_data.ConnectingData
import io.weldaria.proxy.connection.connection_data.ConnectionJob
import io.weldaria.proxy.data.MetaDataObject
import io.weldaria.proxy.data.OutcomeRemoteTransaction
import io.weldaria.proxy.profile.PairingProfile
import io.weldaria.proxy.utils.isBothWifiAndHotspotDisabledWhileMobileDataEnabled
import io.weldaria.proxy.utils.isBothWifiAndMobileDataDisabled
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Collections
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class WebSocketConnectService : Service() {


    /**
     * Parent of scope, so cancelling it in stopWebSocketServer also ends the two send loops and
     * the profile collector.
     */
    private val job: CompletableJob = Job()
    private val scope = CoroutineScope(job + Dispatchers.IO)
    private var embeddedServer: JettyApplicationEngine? = null

    init {

        // pairingProfile is read when this coroutine starts, which is why invoke sets it before
        // startService. Only a null profile acts here: it drops the session, while non-null
        // emissions are ignored.
        scope.launch {
            pairingProfile?.profileFlow?.collect { profile ->
                if (profile == null) {
                    closeAndDeleteActiveSession()
                }
            }
        }


        scope.launch {
            while (isActive) {
                defaultWebSocketServerSession?.let { session ->
                    kotlin.runCatching {
                        // The head is removed only after send returns, so a failed send leaves it
                        // in place to be tried again on the next pass, and items go out in queue
                        // order.
                        stateQueue.firstOrNull()?.let { state ->
                            log("SendingState: $state")
                            session.send(state)
                            stateQueue.remove(state)
                        }
                    }.onFailure {
                        log("SendingState throwable: $it")
                    }
                }
            }
        }
        scope.launch {
            while (isActive) {
                defaultWebSocketServerSession?.let { session ->
                    kotlin.runCatching {
                        // Same head-first rule as the state loop. Removal of a ByteArray matches
                        // by identity, so only the instance just sent is removed.
                        replayQueue.firstOrNull()?.let { replay ->
                            log("SendingReplay: $replay")
                            session.send(replay)
                            replayQueue.remove(replay)
                        }
                    }.onFailure {
                        log("SendingReplay throwable: $it")
                    }
                }
            }
        }


    }

    private var connectivityManager: ConnectivityManager? = null


    /**
     * A UUID accepted alongside the profile's session UUID. It is set to the admitted client's
     * UUID and cleared on stop.
     */
    internal var tempEstablishUuid: UUID? = null

    internal var defaultWebSocketServerSession: DefaultWebSocketServerSession? = null

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // An intent with no job extra passes -1 to valueOf, and any job without a branch below
        // falls into the empty else.
        val job = ConnectionJob.valueOf(intent?.extras?.getInt(JOB, -1) ?: -1)
        when (job) {
            ConnectionJob.START -> {
                startWebSocketServer()
            }

            ConnectionJob.STOP -> {
                stopWebSocketServer()
            }

            ConnectionJob.PAUSE -> {
                pauseWebSocketServer()
            }

            ConnectionJob.RESUME -> {
                resumeWebSocketServer()
            }

            ConnectionJob.RESULT -> {
                onResultReturned(intent?.extras)
            }

            else -> {
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    private fun startWebSocketServer() {
        // The network checks run in order, and each reports its own message and skips server
        // creation.
        if (isBothWifiAndMobileDataDisabled(this)) {
            callback?.onConnectionFailed(getString(R.string.enable_wifi_or_enable_mobile_data))
            return
        }

        if (isBothWifiAndHotspotDisabledWhileMobileDataEnabled(this)) {
            callback?.onConnectionFailed(getString(R.string.enable_wifi_or_enable_hotspot))
            return
        }

        // Any exception from createServer, such as a failure to bind the port, becomes a failure
        // message, using a string resource when it has no message.
        kotlin.runCatching {
            createServer()
        }.onFailure {
            callback?.onConnectionFailed(it.message ?: getString(R.string.start_server_error))
        }
    }

    private fun createServer() {


        // This runs before the existing-server check, so a repeated START reports the connecting
        // state again even while a server is running.
        onConnectingState()

        if (embeddedServer != null) return

        // start(false) returns at once instead of blocking the thread that delivered the intent.
        embeddedServer = embeddedServer(Jetty, port = port) {
            install(WebSockets)
            routing {
                webSocket {
                    // A missing or unparseable uuid_param fails in getUuidParam, and a parsed UUID
                    // that matches neither allowed value fails here; both cases end in close().
                    getUuidParam(call.parameters).mapCatching { uuid ->
                        // Only the paired session's UUID, or the one handed out for pairing, is let in
                        uuid.takeIf { it == tempEstablishUuid || it == pairingProfile?.profile?.sessionUUID }
                            ?: throw IllegalArgumentException("uuid_param does not match")
                    }.onSuccess { uuid ->
                        // Only one client session is kept at a time
                        closeAndDeleteActiveSession()
                        // Storing the admitted UUID lets the same client pass the check again when
                        // it reconnects.
                        tempEstablishUuid = uuid
                        defaultWebSocketServerSession = this
                        // The handler stays in this loop until the client closes the connection.
                        for (frame in incoming) {
                            handleFrame(frame)
                        }
                    }.onFailure {
                        log("uuid_param rejected: $it")
                        close()
                    }
                }
            }
        }.start(false)
    }

    /**
     * The server stops first, then the session and UUID are cleared and onStopped is called before
     * the callback is dropped. Cancelling the job ends the loops, and stopSelf then ends the
     * service.
     */
    private fun stopWebSocketServer() {
        embeddedServer?.stop()
        embeddedServer = null
        defaultWebSocketServerSession = null
        tempEstablishUuid = null
        callback?.onStopped()
        callback = null
        job.cancel()
        stopSelf()
    }

    /**
     * The flag is shared process-wide, and the "Pause" marker is sent once a session exists.
     */
    private fun pauseWebSocketServer() {
        inPauseState.set(true)
        log("add to state queue: pause")
        stateQueue.add("Pause")
    }

    private fun resumeWebSocketServer() {
        inPauseState.set(false)
        log("add to state queue: resume")
        stateQueue.add("Resume")
    }

    /**
     * A bundle without RESULT_BYTES queues nothing.
     */
    private fun onResultReturned(bundle: Bundle?) {
        val data = bundle?.getByteArray(RESULT_BYTES)
        data?.let {
            log("add to replay queue: $it")
            replayQueue.add(it)

        }
    }

    /**
     * Removing the app's task also stops the server.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        stopWebSocketServer()
        super.onTaskRemoved(rootIntent)
    }

    companion object {

        private const val JOB = "job"
        private const val VERSION = 2


        internal val json = Json {
            ignoreUnknownKeys = true
        }

        internal val inPauseState = AtomicBoolean(false)

        private const val RESULT_BYTES = "result_bytes"

        /**
         * Written by invoke before the service starts, then used both to bind the server and to
         * report hostPort.
         */
        private var port = 8080

        internal var callback: ConnectionCallback? = null

        var pairingProfile: PairingProfile? = null

        private const val TAG = "WebSocketConnectService"

        /**
         * Companion-level synchronized lists, so items added on the main thread are read by the IO
         * loops. Items queued while no client is connected wait for one.
         */
        internal val stateQueue = Collections.synchronizedList(mutableListOf<String>())
        internal val replayQueue = Collections.synchronizedList(mutableListOf<ByteArray>())

        /**
         * For example, WebSocketConnectService(context, 9000, cb, ConnectionJob.START) stores port
         * 9000 and the callback, then starts the service with START's id in the extras.
         */
        @JvmName("invoke")
        operator fun invoke(
            context: Context,
            webSocketPort: Int = 8080,
            connectionCallback: ConnectionCallback,
            connectionJob: ConnectionJob,
        ) {
            // Initialize fields First before starting service
            this.pairingProfile = PairingProfile.getInstance(context)
            this.port = webSocketPort
            this.callback = connectionCallback

            val bundle = Bundle().apply {
                putInt(JOB, connectionJob.id)
            }
            val intent = Intent(context, WebSocketConnectService::class.java)
            intent.putExtras(bundle)
            kotlin.runCatching {
                context.startService(intent)
            }.onFailure {
                // startService can throw when the app is in the background. The failure is only
                // logged, and the job does not run.
                log("service was started while app is in background $it")
            }

        }

        @JvmName("onResult")
        operator fun invoke(
            context: Context,
            outcome: OutcomeRemoteTransaction,
        ) {
            // The outcome goes as JSON bytes under RESULT_BYTES, and the RESULT job adds them to
            // replayQueue.
            val resultAsBytes = json.encodeToString(outcome).toByteArray()

            val intent =
                Intent(context, WebSocketConnectService::class.java)
            intent.putExtra(JOB, ConnectionJob.RESULT.id)
            intent.putExtra(RESULT_BYTES, resultAsBytes)
            kotlin.runCatching {
                context.startService(intent)
            }.onFailure {
                log("service was started while app is in background $it")
            }


        }

        internal fun log(string: String) {
        }
    }


    /**
     * An existing profile is treated as a dropped paired session and reported through
     * onConnectionLost. Without one, onStarted reports the host address, or an empty string when
     * none is found.
     */
    internal fun onConnectingState() = scope.launch {
        val profile = pairingProfile?.profile
        if (profile != null) {
            callback?.onConnectionLost(profile)
        } else {
            callback?.onStarted(
                ConnectingData.WebSocket(
                    hostIpv4Address = getIpv4HostAddress(connectivityManager) ?: "",
                    hostPort = port.toString()
                )
            )
        }

    }

    private fun getIpv4HostAddress(connectivityManager: ConnectivityManager?): String? {
        // Try to get from connectivity manager first
        connectivityManager?.getLinkProperties(connectivityManager.activeNetwork)?.linkAddresses
            ?.toList()?.firstOrNull {
                it.address is Inet4Address && !it.address.isLoopbackAddress
                        && it.address.isSiteLocalAddress
            }?.address?.hostAddress?.let {
                return it
            }
        //After that from network interfaces
        NetworkInterface.getNetworkInterfaces()?.toList()?.forEach {
            it.inetAddresses?.toList()?.firstOrNull { inetAddress ->
                inetAddress is Inet4Address && !inetAddress.isLoopbackAddress
            }?.hostAddress?.let { ipv4 -> return ipv4 }
        }

        return null
    }


    /**
     * Fails with MissingRequestParameterException when the parameter is absent, and with the
     * exception from UUID.fromString when the text is not a UUID.
     */
    private fun getUuidParam(parameters: Parameters) = runCatching {
        parameters["uuid_param"]?.let { UUID.fromString(it) }
            ?: throw MissingRequestParameterException("uuid_param")
    }


    /**
     * Null when the header is absent. Otherwise the header text is passed as-is to
     * MetaDataObject.valueOf.
     */
    internal fun getDeviceInfoHeader(headers: Headers): MetaDataObject? =
        headers["x-device-info"]?.let {
            MetaDataObject.valueOf(it)
        }

    /**
     * Close failures are swallowed so the reference is still cleared, which lets a new session
     * replace the old one.
     */
    internal suspend fun closeAndDeleteActiveSession() {
        runCatching {
            defaultWebSocketServerSession?.close()
        }
        defaultWebSocketServerSession = null
    }


    /**
     * Each frame is only logged, on its own coroutine in the service scope.
     */
    internal fun handleFrame(frame: Frame) = scope.launch {
        log("Frame received: ${frame.frameType}")
    }

}
