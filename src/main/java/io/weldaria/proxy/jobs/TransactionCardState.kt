package io.weldaria.proxy.jobs

import io.weldaria.proxy.connection.WebSocketConnectService
import io.weldaria.proxy.connection.connection_data.MessageType
import io.weldaria.proxy.connection.connection_data.SocketClient
import io.weldaria.proxy.data.Failure
import io.weldaria.proxy.data.MessageHeader
import io.weldaria.proxy.data.NetworkMessage
import io.weldaria.proxy.data.OutcomeNetworkMessage
import io.weldaria.proxy.data.TransactionCardListener
import io.weldaria.proxy.hiddenApp.CommunicationService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

internal object TransactionCardState {
    private val job = Job()
    /**
     * Work runs in this object's own IO scope, not the caller's, so sends from state callbacks can
     * outlive the suspend call that registered the listener.
     */
    private val scope = CoroutineScope(job + Dispatchers.IO)
    suspend operator fun invoke(
        context: WebSocketConnectService,
        networkMessage: NetworkMessage,
        socketClient: SocketClient
    ) {
        try {
            CommunicationService.getTransactionCardState(
                context,
                object : TransactionCardListener {
                    override fun onState(state: String?) {
                        val header = MessageHeader(
                            networkMessage.header.id,
                            networkMessage.header.operation,
                            MessageType.EVENT.name.lowercase(),
                            null

                        )
                        // A null state sends nothing. The reply keeps the request's id and
                        // operation but is typed as an event.
                        state?.let {
                            val outcomeNetworkMessage = OutcomeNetworkMessage(
                                header,
                                it
                            )
                            // onState is not a suspend function, so the send is launched rather
                            // than awaited. Sends for consecutive states may finish out of order.
                            scope.launch {
                                WebSocketConnectService.onResult(
                                    socketClient, outcomeNetworkMessage
                                )
                            }
                        }
                    }

                    override fun onFailed(failure: Failure.General) {
                        Timber.i(failure.toString())
                    }

                }
            )
        } catch (t: Throwable) {
            // Errors are only logged and never rethrown, so the caller cannot tell that
            // registration failed.
            Timber.i(t.stackTraceToString())
        }
    }

}
