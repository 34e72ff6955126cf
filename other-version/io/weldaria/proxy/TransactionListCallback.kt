/*
 * Answers a remote request for a page of transactions. Results from the SDK arrive through
 * GetTransactionPageListener and are turned into OUTCOME remote transactions, which are set as the
 * value of a shared state flow. Each reply copies the request's job id, message id, command id and
 * metadata. Its list payload holds a status id, the transaction banner list on success, and a
 * message for the two failure kinds that carry one.
 */
package io.weldaria.proxy

import io.weldaria.proxy.data.IncomeRemoteTransaction
import io.weldaria.proxy.data.OutComePayload
import io.weldaria.proxy.data.OutcomeRemoteTransaction
import io.weldaria.proxy.data.RemoteTransactionCommandType
import io.weldaria.sdk.data.models.TransactionBannerList
import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.listeners.GetTransactionPageListener
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The flow is shared with the caller; the request is only read, to repeat its ids in each reply.
 */
class TransactionListCallback(
    private val flow: MutableStateFlow<OutcomeRemoteTransaction>,
    private val remoteTransaction: IncomeRemoteTransaction
) : GetTransactionPageListener {
    /**
     * The list is nullable and is forwarded unchanged, so a null list from the SDK still goes out
     * with status FINISHED.
     */
    override fun onSuccess(transactionList: TransactionBannerList?) {
        // The status id and the list are passed by position as the payload's first two arguments,
        // while message is named.
        val remoteTransaction = OutcomeRemoteTransaction(
            jobId = this.remoteTransaction.jobId,
            messageId = this.remoteTransaction.messageId,
            command = this.remoteTransaction.command.id,
            commandType = RemoteTransactionCommandType.OUTCOME.id,
            metaData = this.remoteTransaction.metaData,
            outcomePayload = OutComePayload.GetTransactionListPayload(
                OutComePayload.GetTransactionListPayload.GetTransactionListStatus.FINISHED.id,
                transactionList,
                message = null
            )
        )
        // Replaces the state flow's previous value, so only the latest reply is held for
        // collectors.
        flow.value = remoteTransaction
    }

    /**
     * Every failure sends a null list; AuthenticationFailed and FailureMessage pass their message
     * text on, while GeneralFailure and InvalidStatus send none.
     */
    override fun onFailure(failure: GetDataFailure) {
        // There is no else branch, and as a when expression it must cover every GetDataFailure
        // case, so the compiler flags any case left unmapped.
        val remoteTransaction = when (failure) {
            is GetDataFailure.AuthenticationFailed -> OutcomeRemoteTransaction(
                jobId = this.remoteTransaction.jobId,
                messageId = this.remoteTransaction.messageId,
                command = this.remoteTransaction.command.id,
                commandType = RemoteTransactionCommandType.OUTCOME.id,
                metaData = this.remoteTransaction.metaData,
                outcomePayload = OutComePayload.GetTransactionListPayload(
                    OutComePayload.GetTransactionListPayload.GetTransactionListStatus.AUTHENTICATION_FAILED.id,
                    transactionBannerList = null,
                    message = failure.message
                )
            )

            is GetDataFailure.FailureMessage -> OutcomeRemoteTransaction(
                jobId = this.remoteTransaction.jobId,
                messageId = this.remoteTransaction.messageId,
                command = this.remoteTransaction.command.id,
                commandType = RemoteTransactionCommandType.OUTCOME.id,
                metaData = this.remoteTransaction.metaData,
                outcomePayload = OutComePayload.GetTransactionListPayload(
                    OutComePayload.GetTransactionListPayload.GetTransactionListStatus.FAILURE_MESSAGE.id,
                    transactionBannerList = null,
                    message = failure.message
                )
            )

            // Compared by equality instead of with is, so this branch matches GeneralFailure used
            // as a single value, as an object is; the other branches test types.
            GetDataFailure.GeneralFailure -> OutcomeRemoteTransaction(
                jobId = this.remoteTransaction.jobId,
                messageId = this.remoteTransaction.messageId,
                command = this.remoteTransaction.command.id,
                commandType = RemoteTransactionCommandType.OUTCOME.id,
                metaData = this.remoteTransaction.metaData,
                outcomePayload = OutComePayload.GetTransactionListPayload(
                    OutComePayload.GetTransactionListPayload.GetTransactionListStatus.GENERAL.id,
                    transactionBannerList = null,
                    message = null
                )
            )

            is GetDataFailure.InvalidStatus -> OutcomeRemoteTransaction(
                jobId = this.remoteTransaction.jobId,
                messageId = this.remoteTransaction.messageId,
                command = this.remoteTransaction.command.id,
                commandType = RemoteTransactionCommandType.OUTCOME.id,
                metaData = this.remoteTransaction.metaData,
                outcomePayload = OutComePayload.GetTransactionListPayload(
                    OutComePayload.GetTransactionListPayload.GetTransactionListStatus.INVALID_DEVICE_STATUS.id,
                    transactionBannerList = null,
                    message = null
                )
            )
        }
        // One write per failure callback; the reply built above becomes the flow's current value
        // for its collectors.
        flow.value = remoteTransaction
    }

}
