/*
 * Turns the outcome of a reconcile run into a single OutcomeRemoteTransaction reply and publishes
 * it by assigning flow.value, so collectors of that MutableStateFlow see the latest reply. Every
 * reply copies jobId, messageId, command id and metaData from the incoming request and sets
 * commandType to the OUTCOME id; only the ReconcilePayload differs between cases. Success maps the
 * receipt's balance flag to a status. Failures map each ReconcileFailure subtype to a status id
 * and an optional message, and read the proxy's isCancelled flag to tell a cancellation from a
 * general failure.
 */
package io.weldaria.proxy

import io.weldaria.proxy.data.IncomeRemoteTransaction
import io.weldaria.proxy.data.OutComePayload
import io.weldaria.proxy.data.OutcomeRemoteTransaction
import io.weldaria.proxy.data.RemoteTransactionCommandType
import io.weldaria.sdk.data.models.ReconciliationReceipt
import io.weldaria.sdk.utils.enums.ReconcileFailure
import io.weldaria.sdk.utils.listeners.ReconcileListener
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Holds the flow that receives replies, the request being answered and the proxy whose cancel flag
 * is read. Every reply from an instance reuses the ids of this one request, so an instance answers
 * only that request.
 */
class ReconcileCallback(
    private val flow: MutableStateFlow<OutcomeRemoteTransaction>,
    private val remoteTransaction: IncomeRemoteTransaction,
    private val proxy: WeldariaProxy
) : ReconcileListener {

    /**
     * A null receipt, or one whose is_balanced value is null or false, reports NOT_BALANCED. The
     * receipt is sent as it arrived, even when null. For example, is_balanced.value true gives
     * BALANCED with the receipt attached.
     */
    override fun onReconcileFinished(receipt: ReconciliationReceipt?) {
        flow.value = OutcomeRemoteTransaction(
            jobId = remoteTransaction.jobId,
            messageId = remoteTransaction.messageId,
            command = remoteTransaction.command.id,
            commandType = RemoteTransactionCommandType.OUTCOME.id,
            metaData = remoteTransaction.metaData,
            outcomePayload = OutComePayload.ReconcilePayload(
                status = if (receipt?.is_balanced?.value == true)
                    OutComePayload.ReconcilePayload.ReconcileStatus.BALANCED.id
                else
                    OutComePayload.ReconcilePayload.ReconcileStatus.NOT_BALANCED.id,
                reconcileReceipt = receipt,
                message = null
            )
        )
    }

    override fun onReconcileFailed(reconcileFailure: ReconcileFailure) {
        // The when is an expression whose result becomes the flow's value, so each call publishes
        // exactly one reply. No failure branch carries a receipt.
        flow.value = when (reconcileFailure) {
            is ReconcileFailure.AuthenticationFailed -> {
                OutcomeRemoteTransaction(
                    jobId = remoteTransaction.jobId,
                    messageId = remoteTransaction.messageId,
                    command = remoteTransaction.command.id,
                    commandType = RemoteTransactionCommandType.OUTCOME.id,
                    metaData = remoteTransaction.metaData,
                    outcomePayload = OutComePayload.ReconcilePayload(
                        status = OutComePayload.ReconcilePayload.ReconcileStatus.AUTHENTICATION_FAILED.id,
                        reconcileReceipt = null,
                        message = reconcileFailure.message,
                    )
                )
            }


            is ReconcileFailure.FailureMessage -> {
                // FailureMessage has no status of its own here. It is reported as REJECTED, with
                // the failure's text as the message.
                OutcomeRemoteTransaction(
                    jobId = remoteTransaction.jobId,
                    messageId = remoteTransaction.messageId,
                    command = remoteTransaction.command.id,
                    commandType = RemoteTransactionCommandType.OUTCOME.id,
                    metaData = remoteTransaction.metaData,
                    outcomePayload = OutComePayload.ReconcilePayload(
                        status = OutComePayload.ReconcilePayload.ReconcileStatus.REJECTED.id,
                        reconcileReceipt = null,
                        message = reconcileFailure.message,
                    )
                )
            }

            is ReconcileFailure.GeneralFailure -> {
                // isCancelled is read once for the status and once for the message. When the flag
                // is set, the reply is CANCEL with message "CANCELLED"; otherwise it is GENERAL
                // with no message.
                OutcomeRemoteTransaction(
                    jobId = remoteTransaction.jobId,
                    messageId = remoteTransaction.messageId,
                    command = remoteTransaction.command.id,
                    commandType = RemoteTransactionCommandType.OUTCOME.id,
                    metaData = remoteTransaction.metaData,
                    outcomePayload = OutComePayload.ReconcilePayload(
                        status = if (proxy.isCancelled.get()) OutComePayload.ReconcilePayload.ReconcileStatus.CANCEL.id else OutComePayload.ReconcilePayload.ReconcileStatus.GENERAL.id,
                        reconcileReceipt = null,
                        message = if (proxy.isCancelled.get()) "CANCELLED" else null,
                    )
                )
            }

            is ReconcileFailure.InvalidStatus -> {
                // The payload message is a string, so the device status is passed on as its
                // toString text.
                OutcomeRemoteTransaction(
                    jobId = remoteTransaction.jobId,
                    messageId = remoteTransaction.messageId,
                    command = remoteTransaction.command.id,
                    commandType = RemoteTransactionCommandType.OUTCOME.id,
                    metaData = remoteTransaction.metaData,
                    outcomePayload = OutComePayload.ReconcilePayload(
                        status = OutComePayload.ReconcilePayload.ReconcileStatus.INVALID_DEVICE_STATUS.id,
                        reconcileReceipt = null,
                        message = reconcileFailure.status.toString(),
                    )
                )
            }

            is ReconcileFailure.InvalidAdminPin -> {
                // An invalid admin PIN goes out as GENERAL and is told apart only by the message,
                // which holds the failure class's simple name, for example "InvalidAdminPin".
                OutcomeRemoteTransaction(
                    jobId = remoteTransaction.jobId,
                    messageId = remoteTransaction.messageId,
                    command = remoteTransaction.command.id,
                    commandType = RemoteTransactionCommandType.OUTCOME.id,
                    metaData = remoteTransaction.metaData,
                    outcomePayload = OutComePayload.ReconcilePayload(
                        status = OutComePayload.ReconcilePayload.ReconcileStatus.GENERAL.id,
                        reconcileReceipt = null,
                        message = reconcileFailure::class.java.simpleName,
                    )
                )
            }

            else -> {
                // Any other ReconcileFailure subtype gives GENERAL with no message, which looks
                // the same as an uncancelled GeneralFailure.
                OutcomeRemoteTransaction(
                    jobId = remoteTransaction.jobId,
                    messageId = remoteTransaction.messageId,
                    command = remoteTransaction.command.id,
                    commandType = RemoteTransactionCommandType.OUTCOME.id,
                    metaData = remoteTransaction.metaData,
                    outcomePayload = OutComePayload.ReconcilePayload(
                        status = OutComePayload.ReconcilePayload.ReconcileStatus.GENERAL.id,
                        reconcileReceipt = null,
                        message = null
                    )
                )
            }

        }
    }

}
