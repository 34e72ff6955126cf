/*
 * Answers a remote request to fetch one transaction by its identifier. The SDK reports the lookup
 * through GetTransactionListener, and this class converts each result into an OUTCOME remote
 * transaction written to a shared state flow. The reply reuses the request's job id, message id,
 * command id and metadata. It also carries a lookup payload whose status id says whether the fetch
 * finished or which failure occurred, and receipts travel only on success.
 */
package io.weldaria.proxy

import io.weldaria.proxy.data.IncomeRemoteTransaction
import io.weldaria.proxy.data.OutComePayload
import io.weldaria.proxy.data.OutcomeRemoteTransaction
import io.weldaria.proxy.data.RemoteTransactionCommandType
import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.enums.TransactionData
import io.weldaria.sdk.utils.listeners.GetTransactionListener
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Keeps the caller's flow and the incoming request; it takes no proxy, so no result here depends
 * on a cancellation flag.
 */
class TransactionByUuidCallback(
    private val flow: MutableStateFlow<OutcomeRemoteTransaction>,
    private val remoteTransaction: IncomeRemoteTransaction
) : GetTransactionListener {
    /**
     * A successful lookup is sent with status FINISHED and the receipts from transactionData, and
     * its message is left null.
     */
    override fun onSuccess(transactionData: TransactionData) {
        // Built fresh on each call from the stored request, which is only read, so every reply
        // from this instance repeats the same ids.
        val remoteTransaction = OutcomeRemoteTransaction(
            jobId = this.remoteTransaction.jobId,
            messageId = this.remoteTransaction.messageId,
            command = this.remoteTransaction.command.id,
            commandType = RemoteTransactionCommandType.OUTCOME.id,
            metaData = this.remoteTransaction.metaData,
            outcomePayload = OutComePayload.GetTransactionByUuidPayload(
                getTransactionByUuidStatus = OutComePayload.GetTransactionByUuidPayload.GetTransactionByUuidStatus.FINISHED.id,
                receipts = transactionData.receipts,
                message = null
            )
        )
        // Replaces the flow's current value; collectors of a StateFlow see only the latest reply.
        flow.value = remoteTransaction
    }

    /**
     * Every failure here sends null receipts, and only a failure message carries its text. The
     * status id tells the failures apart.
     */
    override fun onFailure(getDataFailure: GetDataFailure) {
        // The when is used as a value and has no else, so the compiler requires it to cover every
        // GetDataFailure case, and a new case would stop this file compiling until it is mapped.
        // The status ids AUTHENTICATION_FAILED, FAILURE_MESSAGE, GENERAL and INVALID_DEVICE_STATUS
        // follow the four subtypes one to one.
        val remoteTransaction = when (getDataFailure) {
            is GetDataFailure.AuthenticationFailed -> OutcomeRemoteTransaction(
                jobId = this.remoteTransaction.jobId,
                messageId = this.remoteTransaction.messageId,
                command = this.remoteTransaction.command.id,
                commandType = RemoteTransactionCommandType.OUTCOME.id,
                metaData = this.remoteTransaction.metaData,
                outcomePayload = OutComePayload.GetTransactionByUuidPayload(
                    getTransactionByUuidStatus = OutComePayload.GetTransactionByUuidPayload.GetTransactionByUuidStatus.AUTHENTICATION_FAILED.id,
                    receipts = null,
                    message = null
                )
            )

            is GetDataFailure.FailureMessage -> OutcomeRemoteTransaction(
                jobId = this.remoteTransaction.jobId,
                messageId = this.remoteTransaction.messageId,
                command = this.remoteTransaction.command.id,
                commandType = RemoteTransactionCommandType.OUTCOME.id,
                metaData = this.remoteTransaction.metaData,
                outcomePayload = OutComePayload.GetTransactionByUuidPayload(
                    getTransactionByUuidStatus = OutComePayload.GetTransactionByUuidPayload.GetTransactionByUuidStatus.FAILURE_MESSAGE.id,
                    receipts = null,
                    message = getDataFailure.message
                )
            )

            is GetDataFailure.GeneralFailure -> OutcomeRemoteTransaction(
                jobId = this.remoteTransaction.jobId,
                messageId = this.remoteTransaction.messageId,
                command = this.remoteTransaction.command.id,
                commandType = RemoteTransactionCommandType.OUTCOME.id,
                metaData = this.remoteTransaction.metaData,
                outcomePayload = OutComePayload.GetTransactionByUuidPayload(
                    getTransactionByUuidStatus = OutComePayload.GetTransactionByUuidPayload.GetTransactionByUuidStatus.GENERAL.id,
                    receipts = null,
                    message = null
                )
            )

            is GetDataFailure.InvalidStatus -> OutcomeRemoteTransaction(
                jobId = this.remoteTransaction.jobId,
                messageId = this.remoteTransaction.messageId,
                command = this.remoteTransaction.command.id,
                commandType = RemoteTransactionCommandType.OUTCOME.id,
                metaData = this.remoteTransaction.metaData,
                outcomePayload = OutComePayload.GetTransactionByUuidPayload(
                    getTransactionByUuidStatus = OutComePayload.GetTransactionByUuidPayload.GetTransactionByUuidStatus.INVALID_DEVICE_STATUS.id,
                    receipts = null,
                    message = null
                )
            )
        }
        // The single write of this method; whichever of onSuccess or onFailure runs last leaves
        // its reply as the flow's value.
        flow.value = remoteTransaction
    }

}
