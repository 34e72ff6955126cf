/*
 * Turns a cancel request from the socket into exactly one reply message. invoke builds a bundle
 * from the raw text and hands it to CommunicationService.requestCancel along with a listener. It
 * then waits on a StateFlow that the listener callbacks or the catch block fill. The two
 * updateCancelNetworkMessageFlow overloads wrap either a success payload or a failure error in a
 * JobResponse. They serialise it to JSON and reuse the request's header as the reply header.
 */
package io.weldaria.proxy.jobs

import io.weldaria.proxy.CancelListener
import io.weldaria.proxy.Tracker
import io.weldaria.proxy.connection.WebSocketConnectService
import io.weldaria.proxy.connection.connection_data.JobStatus
import io.weldaria.proxy.connection.connection_data.MessageType
import io.weldaria.proxy.data.Failure
import io.weldaria.proxy.data.JobResponse
import io.weldaria.proxy.data.NetworkMessage
import io.weldaria.proxy.data.OutComeCancelPayload
import io.weldaria.proxy.data.OutcomeNetworkMessage
import io.weldaria.proxy.data.ResponseError
import io.weldaria.proxy.data.enums.JobFailure
import io.weldaria.proxy.hiddenApp.CommunicationService

import java.util.Locale

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import timber.log.Timber

internal object RequestCancel {

    /**
     * Suspends until one listener callback stores a reply. If requestCancel throws, the reply is
     * the generic cancelled failure.
     */
    internal suspend fun invoke(
        context: WebSocketConnectService,
        dataReceived: String,
        networkMessage: NetworkMessage
    ): OutcomeNetworkMessage {

        // Starts as null so that filterNotNull at the end waits for a real reply; each callback
        // that fires overwrites the value.
        val output = MutableStateFlow<OutcomeNetworkMessage?>(null)

        // An operation value op is tracked as job_op_cancelled before any outcome is known.
        Tracker.event("job_${networkMessage.header.operation}_cancelled")
        // Covers exceptions thrown while building the bundle and by the requestCancel call itself.
        try {
            val bundle = CommunicationService.buildMessageBundle(
                networkMessage = dataReceived,
                authInfo = networkMessage.header.authInfo
            )

            CommunicationService.requestCancel(
                context,
                false,
                bundle,
                object : CancelListener {
                    // Replies with SUCCESS when the job was cancelled, else with the generic
                    // cancelled failure.
                    override fun onCancel(isCancelled: Boolean) {
                        Timber.i("--> onCancel $isCancelled")
                        if (!isCancelled) return onCancelFailure(Failure.General)
                        OutComeCancelPayload(
                            jobID = networkMessage.header.id
                        ).let {
                            output.value = updateCancelNetworkMessageFlow(
                                networkMessage = networkMessage,
                                payload = it
                            )
                        }
                    }

                    // A reversal is reported as a failure with the reversal code; a reply without
                    // one leaves the answer to onCancel.
                    override fun onCancelWithReverse(
                        isCancelledWithReverse: Boolean
                    ) {
                        if (!isCancelledWithReverse) return
                        ResponseError(
                            type = JobFailure.CANCELLED_WITH_REVERSAL.type
                        ).let {
                            output.value = updateCancelNetworkMessageFlow(
                                networkMessage = networkMessage,
                                error = it
                            )
                        }
                    }

                    override fun onCancelFailure(
                        cancelFailure: Failure.General
                    ) {
                        ResponseError(
                            type = JobFailure.CANCELLED.type
                        ).let {
                            output.value = updateCancelNetworkMessageFlow(
                                networkMessage = networkMessage,
                                error = it
                            )
                        }
                    }
                }
            )
        } catch (e: Throwable) {
            log(e.stackTraceToString())
            output.value = updateCancelNetworkMessageFlow(
                networkMessage = networkMessage,
                error = ResponseError(type = JobFailure.CANCELLED.type)
            )
        }

        // StateFlow keeps only its latest value, so if several callbacks store replies before
        // collection starts, the last one stored is returned.
        return output.filterNotNull().first()
    }

    private fun log(value: String) {
    }


    internal fun updateCancelNetworkMessageFlow(
        networkMessage: NetworkMessage,
        payload: OutComeCancelPayload?
    ): OutcomeNetworkMessage {
        // Mutates the incoming header in place, so the reply keeps the request's id and other
        // fields but has the type "request". Locale.ROOT makes the lowercasing independent of the
        // device locale.
        networkMessage.header.type = MessageType.REQUEST.name.lowercase(Locale.ROOT)
        // The payload may be null, which gives a SUCCESS response with no cancel payload.
        val jobResponses = JobResponse(
            status = JobStatus.SUCCESS.type,
            response = payload
        )
        val body = Json.encodeToString(jobResponses)
        Timber.i(body)
        return OutcomeNetworkMessage(header = networkMessage.header, payload = body)
    }

    /**
     * Serves both a plain cancellation failure and a cancel with reversal; the error type tells
     * them apart.
     */
    internal fun updateCancelNetworkMessageFlow(
        networkMessage: NetworkMessage,
        error: ResponseError
    ): OutcomeNetworkMessage {
        networkMessage.header.type = MessageType.REQUEST.name.lowercase(Locale.ROOT)
        val jobResponses = JobResponse(
            status = JobStatus.FAILURE.type,
            error = error
        )
        val body = Json.encodeToString(jobResponses)
        Timber.i(body)
        // Only this failure overload clears the current job id; a successful cancel leaves it
        // unchanged.
        WebSocketConnectService.currentJobID = null
        return OutcomeNetworkMessage(header = networkMessage.header, payload = body)
    }
}
