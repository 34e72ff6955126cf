/*
 * Handles socket liveness traffic. A ping is answered with a pong that carries the ping's header
 * id. Every call then marks the client connected, with an authorization flag that comes from
 * comparing user tokens. buildPingMessage creates the outgoing ping. Pong sends run on a shared IO
 * coroutine scope, so invoke returns before the send finishes.
 */
package io.weldaria.proxy.jobs

import io.weldaria.proxy.Tracker
import io.weldaria.proxy.connection.WebSocketConnectService
import io.weldaria.proxy.connection.connection_data.ConnectionStatus
import io.weldaria.proxy.connection.connection_data.MessageType
import io.weldaria.proxy.connection.connection_data.SocketClient
import io.weldaria.proxy.data.MessageHeader
import io.weldaria.proxy.data.MetaDataObject
import io.weldaria.proxy.data.NetworkMessage
import io.weldaria.proxy.data.OutcomeNetworkMessage
import io.weldaria.proxy.data.enums.HeaderRequestType

import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import timber.log.Timber

internal object PingPong {
    private val job = Job()
    /**
     * The scope uses a plain Job, so one failed send cancels that Job, and later launches in this
     * scope do not run.
     */
    private val scope = CoroutineScope(job + Dispatchers.IO)

    fun invoke(
        socketClient: SocketClient?,
        networkMessage: NetworkMessage?,
        metaDataObject: MetaDataObject?
    ) {

        // If the pairing profile or its token is missing, this is the text "null", which never
        // equals a null header token, so isAuthorized comes out false.
        val connectionUUID =
            WebSocketConnectService.pairingProfile?.profile?.userToken.toString()
        val headerUUID = networkMessage?.header?.authInfo?.userToken
        val isAuthorized = connectionUUID == headerUUID

        // Reply to a ping with a pong
        if (networkMessage?.header?.operation == HeaderRequestType.PING.type) {
            Tracker.event("device_ping_received")
            val pongMessage = OutcomeNetworkMessage(
                header = MessageHeader(
                    id = networkMessage.header.id,
                    operation = HeaderRequestType.PONG.type,
                    type = MessageType.REQUEST.name.lowercase(Locale.ROOT),
                    metaData = metaDataObject
                ), HeaderRequestType.PONG.type
            )
            scope.launch {
                WebSocketConnectService.onResult(socketClient, pongMessage)
            }
            // This is tracked as soon as the send is scheduled, not after onResult finishes.
            Tracker.event("device_pong_sent")
            Timber.i("-----> Pong sent  -->${Json.encodeToString(pongMessage)}")
        }

        // Runs for every message, not only pings; for a null message the authorization flag is
        // false.
        socketClient?.changeStatus(ConnectionStatus.CONNECTED, isAuthorized = isAuthorized)
    }


    internal fun buildPingMessage(
        metaDataObject: MetaDataObject?
    ): OutcomeNetworkMessage {

        return OutcomeNetworkMessage(
            header = MessageHeader(
                id = UUID.randomUUID().toString(),
                operation = HeaderRequestType.PING.type,
                type = MessageType.REQUEST.name.lowercase(Locale.ROOT),
                metaData = metaDataObject
            ), HeaderRequestType.PING.type
        )
    }
}
