/*
 * Answers a request to fetch one reconciliation by publishing a GetReconciliationByUuidPayload
 * reply into a shared MutableStateFlow. The reply carries the request's jobId, messageId, command
 * id and metaData and the OUTCOME command type, so the sender can pair it with its request.
 * onSuccess reports FINISHED with whatever receipt arrived, and onFailure maps each GetDataFailure
 * case to its own status id.
 */
package io.weldaria.proxy

import io.weldaria.proxy.data.IncomeRemoteTransaction
import io.weldaria.proxy.data.OutComePayload
import io.weldaria.proxy.data.OutcomeRemoteTransaction
import io.weldaria.proxy.data.RemoteTransactionCommandType
import io.weldaria.sdk.data.models.ReconciliationReceipt
import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.listeners.GetReconcileListener
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Unlike the reconcile and refund callbacks, this class takes no proxy. No failure here is ever
 * reported as a cancellation.
 */
class ReconciliationByUuidCallback(
    private val flow: MutableStateFlow<OutcomeRemoteTransaction>,
    private val remoteTransaction: IncomeRemoteTransaction
) : GetReconcileListener {
    /**
     * FINISHED is sent even when the receipt is null, so a reader must check the reconciliation
     * field and cannot rely on the status alone.
     */
    override fun onSuccess(receipt: ReconciliationReceipt?) {
        flow.value = OutcomeRemoteTransaction(
            jobId = remoteTransaction.jobId,
            messageId = remoteTransaction.messageId,
            command = remoteTransaction.command.id,
            commandType = RemoteTransactionCommandType.OUTCOME.id,
            metaData = remoteTransaction.metaData,
            outcomePayload = OutComePayload.GetReconciliationByUuidPayload(
                status = OutComePayload.GetReconciliationByUuidPayload.GetReconciliationByUuidStatus.FINISHED.id,
                reconciliation = receipt,
                message = null
            )
        )
    }

    /**
     * Every failure branch sends a null reconciliation, and only a failure message carries its
     * text; the status id tells failures apart.
     */
    override fun onFailure(getDataFailure: GetDataFailure) {
        // This when is used as a value and has no else, so the compiler requires these four cases
        // to cover every GetDataFailure. A new subtype will not compile until it gets a branch
        // here.
        flow.value = when (getDataFailure) {
            is GetDataFailure.AuthenticationFailed -> OutcomeRemoteTransaction(
                jobId = remoteTransaction.jobId,
                messageId = remoteTransaction.messageId,
                command = remoteTransaction.command.id,
                commandType = RemoteTransactionCommandType.OUTCOME.id,
                metaData = remoteTransaction.metaData,
                outcomePayload = OutComePayload.GetReconciliationByUuidPayload(
                    status = OutComePayload.GetReconciliationByUuidPayload.GetReconciliationByUuidStatus.AUTHENTICATION_FAILED.id,
                    reconciliation = null,
                    message = null
                )
            )

            is GetDataFailure.FailureMessage -> OutcomeRemoteTransaction(
                jobId = remoteTransaction.jobId,
                messageId = remoteTransaction.messageId,
                command = remoteTransaction.command.id,
                commandType = RemoteTransactionCommandType.OUTCOME.id,
                metaData = remoteTransaction.metaData,
                outcomePayload = OutComePayload.GetReconciliationByUuidPayload(
                    status = OutComePayload.GetReconciliationByUuidPayload.GetReconciliationByUuidStatus.FAILURE_MESSAGE.id,
                    reconciliation = null,
                    message = getDataFailure.message
                )
            )

            // GeneralFailure is matched as a value rather than by type, so it is a single instance
            // with no fields to forward.
            GetDataFailure.GeneralFailure -> OutcomeRemoteTransaction(
                jobId = remoteTransaction.jobId,
                messageId = remoteTransaction.messageId,
                command = remoteTransaction.command.id,
                commandType = RemoteTransactionCommandType.OUTCOME.id,
                metaData = remoteTransaction.metaData,
                outcomePayload = OutComePayload.GetReconciliationByUuidPayload(
                    status = OutComePayload.GetReconciliationByUuidPayload.GetReconciliationByUuidStatus.GENERAL.id,
                    reconciliation = null,
                    message = null
                )
            )

            is GetDataFailure.InvalidStatus -> OutcomeRemoteTransaction(
                jobId = remoteTransaction.jobId,
                messageId = remoteTransaction.messageId,
                command = remoteTransaction.command.id,
                commandType = RemoteTransactionCommandType.OUTCOME.id,
                metaData = remoteTransaction.metaData,
                outcomePayload = OutComePayload.GetReconciliationByUuidPayload(
                    status = OutComePayload.GetReconciliationByUuidPayload.GetReconciliationByUuidStatus.INVALID_DEVICE_STATUS.id,
                    reconciliation = null,
                    message = null
                )
            )
        }
    }

}
