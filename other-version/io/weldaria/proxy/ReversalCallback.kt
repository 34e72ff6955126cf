/*
 * Turns the end of a reversal reported by the SDK into an outgoing remote transaction and
 * publishes it on a shared state flow. Each listener method copies the request's job id, message
 * id, command id and metadata into an OUTCOME-typed reply. It then attaches a reversal payload
 * whose status id records how the reversal ended. The proxy is read only for its cancellation
 * flag, and only on a general failure. Writing to the flow is the last step of both methods, so
 * whoever collects the flow receives the reply.
 */
package io.weldaria.proxy

import io.weldaria.proxy.data.IncomeRemoteTransaction
import io.weldaria.proxy.data.OutComePayload
import io.weldaria.proxy.data.OutcomeRemoteTransaction
import io.weldaria.proxy.data.RemoteTransactionCommandType
import io.weldaria.sdk.utils.enums.ReversalFailure
import io.weldaria.sdk.utils.enums.TransactionData
import io.weldaria.sdk.utils.listeners.ReversalListener
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Holds no state beyond its three constructor values: the flow shared with the caller, which reads
 * the reply from it, the request whose ids every reply repeats, and the proxy.
 */
class ReversalCallback(
    private val flow: MutableStateFlow<OutcomeRemoteTransaction>,
    private val remoteTransaction: IncomeRemoteTransaction,
    private val proxy: WeldariaProxy,
) : ReversalListener {
    /**
     * On success the reply has status FINISHED, carries the receipts taken from transactionData,
     * and has no message.
     */
    override fun onReversalFinished(transactionData: TransactionData) {
        // The local name shadows the field, so every argument below reaches the incoming request
        // through this.remoteTransaction.
        val remoteTransaction = OutcomeRemoteTransaction(
            jobId = this.remoteTransaction.jobId,
            messageId = this.remoteTransaction.messageId,
            command = this.remoteTransaction.command.id,
            commandType = RemoteTransactionCommandType.OUTCOME.id,
            metaData = this.remoteTransaction.metaData,
            outcomePayload = OutComePayload.ReversalPayload(
                reversalStatus = OutComePayload.ReversalPayload.ReversalStatus.FINISHED.id,
                receipts = transactionData.receipts,
                message = null
            )
        )
        // A MutableStateFlow keeps only its latest value, so this replaces any earlier reply; a
        // collector that had not yet read the earlier value sees only this one.
        flow.value = remoteTransaction
    }

    /**
     * On failure the receipts are always null, and the failure subtype decides both the status id
     * and whether a message is sent.
     */
    override fun onReversalFailed(reversalFailure: ReversalFailure) {
        // AuthenticationFailed gives AUTHENTICATION_FAILED and FailureMessage gives REJECTED, both
        // with the failure's message. InvalidStatus gives INVALID_DEVICE_STATUS with the status
        // rendered by toString. GeneralFailure gives CANCEL with message CANCELLED while the
        // proxy's flag is set, and otherwise GENERAL with no message. Because of the else branch,
        // any other subtype still compiles and is sent as GENERAL with no message.
        val remoteTransaction = when (reversalFailure) {
            is ReversalFailure.AuthenticationFailed -> OutcomeRemoteTransaction(
                jobId = this.remoteTransaction.jobId,
                messageId = this.remoteTransaction.messageId,
                command = this.remoteTransaction.command.id,
                commandType = RemoteTransactionCommandType.OUTCOME.id,
                metaData = this.remoteTransaction.metaData,
                outcomePayload = OutComePayload.ReversalPayload(
                    reversalStatus = OutComePayload.ReversalPayload.ReversalStatus.AUTHENTICATION_FAILED.id,
                    receipts = null,
                    message = reversalFailure.message
                )
            )

            is ReversalFailure.FailureMessage -> OutcomeRemoteTransaction(
                jobId = this.remoteTransaction.jobId,
                messageId = this.remoteTransaction.messageId,
                command = this.remoteTransaction.command.id,
                commandType = RemoteTransactionCommandType.OUTCOME.id,
                metaData = this.remoteTransaction.metaData,
                outcomePayload = OutComePayload.ReversalPayload(
                    reversalStatus = OutComePayload.ReversalPayload.ReversalStatus.REJECTED.id,
                    receipts = null,
                    message = reversalFailure.message
                )
            )

            // A general failure after the proxy was cancelled is reported as a cancellation
            is ReversalFailure.GeneralFailure -> OutcomeRemoteTransaction(
                jobId = this.remoteTransaction.jobId,
                messageId = this.remoteTransaction.messageId,
                command = this.remoteTransaction.command.id,
                commandType = RemoteTransactionCommandType.OUTCOME.id,
                metaData = this.remoteTransaction.metaData,
                outcomePayload = OutComePayload.ReversalPayload(
                    reversalStatus = if (proxy.isCancelled.get()) OutComePayload.ReversalPayload.ReversalStatus.CANCEL.id else OutComePayload.ReversalPayload.ReversalStatus.GENERAL.id,
                    receipts = null,
                    message = if (proxy.isCancelled.get()) "CANCELLED" else null
                )
            )

            is ReversalFailure.InvalidStatus -> OutcomeRemoteTransaction(
                jobId = this.remoteTransaction.jobId,
                messageId = this.remoteTransaction.messageId,
                command = this.remoteTransaction.command.id,
                commandType = RemoteTransactionCommandType.OUTCOME.id,
                metaData = this.remoteTransaction.metaData,
                outcomePayload = OutComePayload.ReversalPayload(
                    reversalStatus = OutComePayload.ReversalPayload.ReversalStatus.INVALID_DEVICE_STATUS.id,
                    receipts = null,
                    message = reversalFailure.status.toString()
                )
            )

            else -> OutcomeRemoteTransaction(
                jobId = this.remoteTransaction.jobId,
                messageId = this.remoteTransaction.messageId,
                command = this.remoteTransaction.command.id,
                commandType = RemoteTransactionCommandType.OUTCOME.id,
                metaData = this.remoteTransaction.metaData,
                outcomePayload = OutComePayload.ReversalPayload(
                    reversalStatus = OutComePayload.ReversalPayload.ReversalStatus.GENERAL.id,
                    receipts = null,
                    message = null
                )
            )
        }
        // Like the success path, this method writes the flow exactly once, after the reply is
        // fully built.
        flow.value = remoteTransaction
    }

}
