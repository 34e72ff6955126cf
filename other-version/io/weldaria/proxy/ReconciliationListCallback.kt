/*
 * Answers a request for a page of reconciliations by publishing a GetAllReconciliationsPayload
 * reply into a shared MutableStateFlow. Each reply copies the request's jobId, messageId, command
 * id and metaData and uses the OUTCOME command type. onSuccess sends FINISHED with the list as
 * received. onFailure walks an if/else chain over the GetDataFailure cases, and only a matching
 * branch writes to the flow.
 */
package io.weldaria.proxy

import io.weldaria.proxy.data.IncomeRemoteTransaction
import io.weldaria.proxy.data.OutComePayload
import io.weldaria.proxy.data.OutcomeRemoteTransaction
import io.weldaria.proxy.data.RemoteTransactionCommandType
import io.weldaria.sdk.data.models.ReconciliationList
import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.listeners.GetReconciliationPageListener
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Takes no proxy, so no cancel flag is consulted and no reply from this class reports a
 * cancellation.
 */
class ReconciliationListCallback(
    private val flow: MutableStateFlow<OutcomeRemoteTransaction>,
    private val remoteTransaction: IncomeRemoteTransaction
) : GetReconciliationPageListener {
    /**
     * The list may be null and is forwarded unchanged. The status is FINISHED whether the list is
     * null, empty or full.
     */
    override fun onSuccess(reconciliationList: ReconciliationList?) {
        flow.value = OutcomeRemoteTransaction(
            jobId = remoteTransaction.jobId,
            messageId = remoteTransaction.messageId,
            command = remoteTransaction.command.id,
            commandType = RemoteTransactionCommandType.OUTCOME.id,
            metaData = remoteTransaction.metaData,
            outcomePayload = OutComePayload.GetAllReconciliationsPayload(
                status = OutComePayload.GetAllReconciliationsPayload.GetAllReconciliationsStatus.FINISHED.id,
                reconciliationList = reconciliationList,
                message = null
            )
        )
    }

    /**
     * Unlike the by-uuid callback, AuthenticationFailed here forwards its message text. This is an
     * if chain rather than an exhaustive when, so a failure that matches none of the four tests
     * leaves the flow's value as it was, and collectors see no new reply.
     */
    override fun onFailure(failure: GetDataFailure) {
        if (failure is GetDataFailure.AuthenticationFailed) {
            flow.value = OutcomeRemoteTransaction(
                jobId = remoteTransaction.jobId,
                messageId = remoteTransaction.messageId,
                command = remoteTransaction.command.id,
                commandType = RemoteTransactionCommandType.OUTCOME.id,
                metaData = remoteTransaction.metaData,
                outcomePayload = OutComePayload.GetAllReconciliationsPayload(
                    status = OutComePayload.GetAllReconciliationsPayload.GetAllReconciliationsStatus.AUTHENTICATION_FAILED.id,
                    reconciliationList = null,
                    message = failure.message,
                )
            )
        } else if (failure is GetDataFailure.FailureMessage) {
            // FailureMessage keeps its text in the message field.
            flow.value = OutcomeRemoteTransaction(
                jobId = remoteTransaction.jobId,
                messageId = remoteTransaction.messageId,
                command = remoteTransaction.command.id,
                commandType = RemoteTransactionCommandType.OUTCOME.id,
                metaData = remoteTransaction.metaData,
                outcomePayload = OutComePayload.GetAllReconciliationsPayload(
                    status = OutComePayload.GetAllReconciliationsPayload.GetAllReconciliationsStatus.FAILURE_MESSAGE.id,
                    reconciliationList = null,
                    message = failure.message,
                )
            )
        } else if (failure == GetDataFailure.GeneralFailure) {
            // GeneralFailure is compared by equality and mapped to the GENERAL status with no
            // message.
            flow.value = OutcomeRemoteTransaction(
                jobId = remoteTransaction.jobId,
                messageId = remoteTransaction.messageId,
                command = remoteTransaction.command.id,
                commandType = RemoteTransactionCommandType.OUTCOME.id,
                metaData = remoteTransaction.metaData,
                outcomePayload = OutComePayload.GetAllReconciliationsPayload(
                    status = OutComePayload.GetAllReconciliationsPayload.GetAllReconciliationsStatus.GENERAL.id,
                    reconciliationList = null,
                    message = null,
                )
            )
        } else if (failure is GetDataFailure.InvalidStatus) {
            // InvalidStatus is sent with no message, so the device status is not passed on. The
            // reconcile and refund callbacks, by contrast, send it as text.
            flow.value = OutcomeRemoteTransaction(
                jobId = remoteTransaction.jobId,
                messageId = remoteTransaction.messageId,
                command = remoteTransaction.command.id,
                commandType = RemoteTransactionCommandType.OUTCOME.id,
                metaData = remoteTransaction.metaData,
                outcomePayload = OutComePayload.GetAllReconciliationsPayload(
                    status = OutComePayload.GetAllReconciliationsPayload.GetAllReconciliationsStatus.INVALID_DEVICE_STATUS.id,
                    reconciliationList = null,
                    message = null
                )
            )
        }
    }
}
