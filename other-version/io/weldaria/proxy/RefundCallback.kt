/*
 * Converts the result of a refund into one OutcomeRemoteTransaction reply and publishes it by
 * assigning flow.value. Every reply copies jobId, messageId, command id and metaData from the
 * incoming request and carries the OUTCOME command type; only the RefundPayload status, receipt
 * and message vary. onRefundApproved always attaches the receipts. onRefundFailed picks a status
 * for each RefundFailure subtype and reads the proxy's isCancelled and isCancelledWithReverse
 * flags to tell a cancellation from a general failure.
 */
package io.weldaria.proxy

import io.weldaria.proxy.data.IncomeRemoteTransaction
import io.weldaria.proxy.data.OutComePayload
import io.weldaria.proxy.data.OutcomeRemoteTransaction
import io.weldaria.proxy.data.RemoteTransactionCommandType
import io.weldaria.sdk.utils.enums.RefundFailure
import io.weldaria.sdk.utils.enums.TransactionData
import io.weldaria.sdk.utils.listeners.RefundListener
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The proxy is read only for its two cancel flags. A flag must already be set when the listener
 * reports a GeneralFailure for a cancel status to appear in the reply.
 */
class RefundCallback(
    private val flow: MutableStateFlow<OutcomeRemoteTransaction>,
    private val remoteTransaction: IncomeRemoteTransaction,
    private val proxy: WeldariaProxy
) : RefundListener {
    /**
     * The status is APPROVED with no message, and the receipts are taken from
     * transactionData.receipts.
     */
    override fun onRefundApproved(transactionData: TransactionData) {
        flow.value = OutcomeRemoteTransaction(
            jobId = remoteTransaction.jobId,
            messageId = remoteTransaction.messageId,
            command = remoteTransaction.command.id,
            commandType = RemoteTransactionCommandType.OUTCOME.id,
            metaData = remoteTransaction.metaData,
            outcomePayload = OutComePayload.RefundPayload(
                status = OutComePayload.RefundPayload.RefundStatus.APPROVED.id,
                receipt = transactionData.receipts,
                message = null
            )
        )
    }

    override fun onRefundFailed(refundFailure: RefundFailure) {
        // The when's value is assigned once, so each call publishes exactly one reply. A StateFlow
        // keeps only its latest value, so a later call replaces an earlier reply.
        flow.value = when (refundFailure) {
            is RefundFailure.AuthenticationFailed -> {
                // An authentication failure is sent with neither a receipt nor a message.
                OutcomeRemoteTransaction(
                    jobId = remoteTransaction.jobId,
                    messageId = remoteTransaction.messageId,
                    command = remoteTransaction.command.id,
                    commandType = RemoteTransactionCommandType.OUTCOME.id,
                    metaData = remoteTransaction.metaData,
                    outcomePayload = OutComePayload.RefundPayload(
                        status = OutComePayload.RefundPayload.RefundStatus.AUTHENTICATION_FAILED.id,
                        receipt = null,
                        message = null
                    )
                )
            }

            is RefundFailure.GeneralFailure -> {
                // isCancelled is checked first, so when both flags are set the reply is CANCEL
                // with "CANCELLED". Only isCancelledWithReverse gives CANCEL_WITH_REVERSE with
                // "CANCELLED_WITH_REVERSE". With neither flag set, the reply is GENERAL with no
                // message. The flags are read separately for the status and for the message.
                OutcomeRemoteTransaction(
                    jobId = remoteTransaction.jobId,
                    messageId = remoteTransaction.messageId,
                    command = remoteTransaction.command.id,
                    commandType = RemoteTransactionCommandType.OUTCOME.id,
                    metaData = remoteTransaction.metaData,
                    outcomePayload = OutComePayload.RefundPayload(
                        status = if (proxy.isCancelled.get()) OutComePayload.RefundPayload.RefundStatus.CANCEL.id else if (proxy.isCancelledWithReverse.get()) OutComePayload.RefundPayload.RefundStatus.CANCEL_WITH_REVERSE.id else OutComePayload.RefundPayload.RefundStatus.GENERAL.id,
                        receipt = null,
                        message = if (proxy.isCancelled.get()) "CANCELLED" else if (proxy.isCancelledWithReverse.get()) "CANCELLED_WITH_REVERSE" else null,
                    )
                )
            }

            is RefundFailure.InvalidStatus -> {
                // The payload message is a string, so the device status is sent as its toString
                // text.
                OutcomeRemoteTransaction(
                    jobId = remoteTransaction.jobId,
                    messageId = remoteTransaction.messageId,
                    command = remoteTransaction.command.id,
                    commandType = RemoteTransactionCommandType.OUTCOME.id,
                    metaData = remoteTransaction.metaData,
                    outcomePayload = OutComePayload.RefundPayload(
                        status = OutComePayload.RefundPayload.RefundStatus.INVALID_DEVICE_STATUS.id,
                        receipt = null,
                        message = refundFailure.status.toString(),
                    )
                )
            }

            is RefundFailure.RefundDeclined -> {
                // This is the only failure branch that attaches a receipt, taken from the
                // failure's own transactionData.
                OutcomeRemoteTransaction(
                    jobId = remoteTransaction.jobId,
                    messageId = remoteTransaction.messageId,
                    command = remoteTransaction.command.id,
                    commandType = RemoteTransactionCommandType.OUTCOME.id,
                    metaData = remoteTransaction.metaData,
                    outcomePayload = OutComePayload.RefundPayload(
                        status = OutComePayload.RefundPayload.RefundStatus.DECLINED.id,
                        receipt = refundFailure.transactionData.receipts,
                        message = null
                    )
                )
            }

            is RefundFailure.RefundRejected -> {
                // A rejection carries no receipt but forwards the failure's message text.
                OutcomeRemoteTransaction(
                    jobId = remoteTransaction.jobId,
                    messageId = remoteTransaction.messageId,
                    command = remoteTransaction.command.id,
                    commandType = RemoteTransactionCommandType.OUTCOME.id,
                    metaData = remoteTransaction.metaData,
                    outcomePayload = OutComePayload.RefundPayload(
                        status = OutComePayload.RefundPayload.RefundStatus.REJECTED.id,
                        receipt = null,
                        message = refundFailure.message,
                    )
                )
            }

            is RefundFailure.InvalidAdminPin -> {
                // InvalidAdminPin shares the GENERAL status and is told apart only by the message,
                // which holds the failure class's simple name.
                OutcomeRemoteTransaction(
                    jobId = remoteTransaction.jobId,
                    messageId = remoteTransaction.messageId,
                    command = remoteTransaction.command.id,
                    commandType = RemoteTransactionCommandType.OUTCOME.id,
                    metaData = remoteTransaction.metaData,
                    outcomePayload = OutComePayload.RefundPayload(
                        status = OutComePayload.RefundPayload.RefundStatus.GENERAL.id,
                        receipt = null,
                        message = refundFailure::class.java.simpleName,
                    )
                )
            }

            else -> {
                // Any remaining RefundFailure subtype lands here and looks the same as an
                // uncancelled GeneralFailure: GENERAL status, no receipt and no message.
                OutcomeRemoteTransaction(
                    jobId = remoteTransaction.jobId,
                    messageId = remoteTransaction.messageId,
                    command = remoteTransaction.command.id,
                    commandType = RemoteTransactionCommandType.OUTCOME.id,
                    metaData = remoteTransaction.metaData,
                    outcomePayload = OutComePayload.RefundPayload(
                        status = OutComePayload.RefundPayload.RefundStatus.GENERAL.id,
                        receipt = null,
                        message = null
                    )
                )
            }
        }
    }

}
