/*
 * Advertises this device over DNS-SD through Android's NsdManager, giving the port of a freshly
 * bound TCP socket and the device's IPv4 address as a TXT attribute, while a background thread
 * accepts connections on that socket. The companion object starts this service with a job id extra
 * and keeps the caller's callback, and it sends JSON-encoded transaction outcomes to
 * WebSocketConnectService as a RESULT job.
 */
package io.weldaria.proxy.connection.nsd

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import io.weldaria.proxy.connection.ConnectionCallback
import io.weldaria.proxy.connection.connection_data.ConnectionJob
import io.weldaria.proxy.connection.webSocket.WebSocketConnectService
import io.weldaria.proxy.data.OutcomeRemoteTransaction
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class NSDManagerService : Service() {


    private val TAG = "NSDManager"

    private var nsdManager: NsdManager? = null

    private var mNextPort = 0;

    private var mLocalAddress = ""

    private fun registerService(activity: Activity, listener: NsdManager.RegistrationListener) {
        // Port 0 lets the system pick a free port, so the socket must be bound before serviceInfo
        // is built, since that port is the one advertised.
        val socket = ServerSocket(0)
        mNextPort = socket.localPort
        Log.d(TAG, socket.inetAddress.hostAddress ?: "")
        Log.d(TAG, socket.localSocketAddress.toString())
        mLocalAddress = getIpv4HostAddress()

        // accept() blocks, so the endless loop runs on its own thread; accepted sockets are only
        // logged.
        thread {
            while (true) {
                socket.accept()
                Log.d(TAG, "new Client")
            }
        }

        val serviceInfo = NsdServiceInfo().apply {
            serviceName = "WeldaRiaTerminal"
            serviceType = "_npterminal._tcp"
            port = mNextPort
            // Holds the address found when this runs, or an empty string if no IPv4 address was
            // found.
            setAttribute("address", mLocalAddress)
        }
        val nsdManager = (activity.getSystemService(Context.NSD_SERVICE) as NsdManager).apply {
            registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, listener)
        }
        this.nsdManager = nsdManager
    }


    private fun getIpv4HostAddress(): String {
        // The return inside let leaves the whole function at the first interface with a
        // non-loopback IPv4 address; map only serves to walk the interfaces in the order the
        // system lists them.
        NetworkInterface.getNetworkInterfaces()?.toList()?.map { networkInterface ->
            networkInterface.inetAddresses?.toList()?.find {
                !it.isLoopbackAddress && it is Inet4Address
            }?.let { return it.hostAddress ?: "" }
        }
        return ""
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {

        /**
         * Stored statically, so every invoke replaces the callback for all instances.
         */
        private var callback: ConnectionCallback? = null

        fun invoke(
            context: Context,
            connectionCallback: ConnectionCallback,
            connectionJob: ConnectionJob
        ) {
            callback = connectionCallback
            val extra = Bundle()
            extra.putInt(JOB, connectionJob.id)

            val intent = Intent(context, NSDManagerService::class.java)
            intent.putExtras(extra)

            context.startService(intent)
        }

        fun onResult(context: Context, outcome: OutcomeRemoteTransaction) {
            // String.toByteArray defaults to UTF-8; the receiver must decode the bytes with the
            // same charset.
            val bytes = json.encodeToString(outcome).toByteArray()
            val intent = Intent(context, WebSocketConnectService::class.java)
            intent.putExtra(JOB, ConnectionJob.RESULT.id)
            intent.putExtra(RESULT_BYTES, bytes)
            context.startService(intent)
        }

        private val json = Json {
            isLenient = true
            ignoreUnknownKeys = true
        }

        private const val VERSION = 2

        private const val JOB = "job"
        private const val RESULT_BYTES = "result_bytes"

    }

}
