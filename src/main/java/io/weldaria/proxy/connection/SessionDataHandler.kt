package io.weldaria.proxy.connection

import io.weldaria.proxy.Tracker
import io.weldaria.proxy.connection.connection_data.SocketClient
import io.weldaria.proxy.data.MetaDataObject
import io.weldaria.proxy.data.NetworkMessage
import io.weldaria.proxy.data.enums.HeaderRequestType
import io.weldaria.proxy.hiddenApp.CommunicationService
import io.weldaria.proxy.jobs.PingPong
import io.weldaria.proxy.jobs.RequestCancel
import io.weldaria.proxy.jobs.TransactionCardState
import io.weldaria.proxy.utils.json
import kotlinx.serialization.decodeFromString
import timber.log.Timber

internal class SessionDataHandler(
    private val receivedData: ByteArray,
    private val service: WebSocketConnectService,
    private val socketClient: SocketClient
) {

    suspend fun handle() {

        // Decoding as UTF-8 does not fail on malformed bytes; they become replacement characters.
        val dataReceived = String(receivedData, Charsets.UTF_8)
        Timber.tag("dataReceived").i("dataReceived --> : $dataReceived")

        // Any parse failure, including one in the metadata step, is logged and the message is
        // dropped without a reply.
        val networkMessage = try {
            MetaDataObject.jsonMetaData(dataReceived)
            json.decodeFromString<NetworkMessage>(dataReceived)

        } catch (t: Throwable) {
            Timber.i(t.stackTraceToString())
            null
        } ?: run {
            Timber.i("networkMessage is null")
            Tracker.event("networkMessage_is_invalid")
            return
        }

        // Metadata is initialised only for messages that parsed.
        service.initMetaData()

        // Branch order matters: ping, pong and cancel are handled even while paused; only new jobs
        // are dropped when inPauseState is set.
        when {
            networkMessage.header.operation == HeaderRequestType.PING.type ||
                    networkMessage.header.operation == HeaderRequestType.PONG.type -> {
                PingPong.invoke(
                    socketClient = socketClient,
                    networkMessage = networkMessage,
                    metaDataObject = service.metaDataObject
                )
            }

            networkMessage.header.operation == HeaderRequestType.CANCEL.type -> {
                // A cancel for any job other than the current one is ignored silently.
                if (WebSocketConnectService.currentJobID == networkMessage.header.id) {
                    val result =
                        RequestCancel.invoke(context = service, dataReceived, networkMessage = networkMessage)
                    WebSocketConnectService.onResult(socketClient, result)
                }
            }

            WebSocketConnectService.inPauseState.get() -> {
                Timber.i("add to state queue: PausedAlready")
                return
            }

            else -> {
                // purchases and refunds update the card state before the job is sent
                if (networkMessage.header.operation in arrayOf(HeaderRequestType.PURCHASE.type, HeaderRequestType.REFUND.type)) {
                    TransactionCardState(
                        context = service,
                        networkMessage = networkMessage,
                        socketClient = socketClient
                    )
                }
                Tracker.event("job_${networkMessage.header.operation}_started")
                Timber.i("Create new job")
                // The raw text is forwarded along with the parsed message.
                CommunicationService.send(service.applicationContext, dataReceived, networkMessage, socketClient)

            }
        }


    }
}
