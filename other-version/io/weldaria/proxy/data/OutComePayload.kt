/*
 * Defines the result payloads for each payment operation as one sealed serializable hierarchy.
 * Every subclass carries an Int status, a nullable result body and a nullable message, and a
 * nested enum names that payload's status codes by id. The status field holds the raw number, so
 * the same number means different things per payload: 3 is REJECTED in PurchasePayload but
 * INVALID_DEVICE_STATUS in GetTransactionListPayload.
 */
package io.weldaria.proxy.data

import io.weldaria.sdk.data.models.ReconciliationList
import io.weldaria.sdk.data.models.ReconciliationReceipt
import io.weldaria.sdk.data.models.TransactionBannerList
import io.weldaria.sdk.data.models.TransactionReceipt
import kotlinx.serialization.Serializable

/**
 * Because the class is sealed and serializable, kotlinx.serialization encodes each subclass
 * polymorphically with a type discriminator, so any new serializable subclass added here also
 * becomes a decodable result.
 */
@Serializable
sealed class OutComePayload {
    @Serializable
    data class PurchasePayload(
        val status: Int,
        val transactionReceipts: List<TransactionReceipt>?,
        val message: String?,
        val isNewTransaction: Boolean?
    ) : OutComePayload() {

        /**
         * Ids start at 1 and there is no zero entry, so a status of 0 matches no constant.
         */
        enum class PurchaseStatus(val id: Int) {
            APPROVED(1),
            DECLINED(2),
            REJECTED(3),
            AUTHENTICATION_FAILED(4),
            INVALID_DEVICE_STATUS(5),
            GENERAL(6),
            CANCEL(7),
            CANCEL_WITH_REVERSE(8)
        }
    }

    /**
     * Same shape as PurchasePayload without isNewTransaction, and its status ids line up one for
     * one with PurchaseStatus.
     */
    @Serializable
    data class RefundPayload(
        val status: Int,
        val transactionReceipts: List<TransactionReceipt>?,
        val message: String?

    ) : OutComePayload() {
        enum class RefundStatus(val id: Int) {
            APPROVED(1),
            DECLINED(2),
            REJECTED(3),
            AUTHENTICATION_FAILED(4),
            INVALID_DEVICE_STATUS(5),
            GENERAL(6),
            CANCEL(7),
            CANCEL_WITH_REVERSE(8)
        }
    }

    @Serializable
    data class ReversalPayload(
        val status: Int,
        val transactionReceipts: List<TransactionReceipt>?,
        val message: String?
    ) : OutComePayload() {
        /**
         * Numbering differs from PurchaseStatus: REJECTED is 2 here, not 3, and there is no
         * DECLINED or CANCEL_WITH_REVERSE.
         */
        enum class ReversalStatus(val id: Int) {
            FINISHED(1),
            REJECTED(2),
            AUTHENTICATION_FAILED(3),
            INVALID_DEVICE_STATUS(4),
            GENERAL(5),
            CANCEL(6),
        }
    }

    @Serializable
    data class ReconcilePayload(
        val status: Int,
        val reconcileReceipt: ReconciliationReceipt?,
        val message: String?
    ) : OutComePayload() {
        /**
         * BALANCED and NOT_BALANCED take the two lowest ids, where the purchase and refund codes
         * have APPROVED and DECLINED.
         */
        enum class ReconcileStatus(val id: Int) {
            BALANCED(1),
            NOT_BALANCED(2),
            REJECTED(3),
            AUTHENTICATION_FAILED(4),
            INVALID_DEVICE_STATUS(5),
            GENERAL(6),
            CANCEL(7),
        }
    }

    @Serializable
    data class CancelPayload(
        val status: Int, val message: String?
    ) : OutComePayload() {
        /**
         * Only two codes exist: 1 for TRUE and 2 for FALSE, matched by id against status.
         */
        enum class CancelStatus(val id: Int) {
            TRUE(1), FALSE(2)
        }
    }

    @Serializable
    data class GetAllReconciliationsPayload(
        val status: Int,
        val reconciliationList: ReconciliationList?,
        val message: String?
    ) : OutComePayload() {
        /**
         * Same numbering as GetTransactionListStatus and GetTransactionByUuidStatus, with
         * FAILURE_MESSAGE at 4 and GENERAL at 5.
         */
        enum class GetAllReconciliationsStatus(val id: Int) {
            FINISHED(1),
            AUTHENTICATION_FAILED(2),
            INVALID_DEVICE_STATUS(3),
            FAILURE_MESSAGE(4),
            GENERAL(5)
        }
    }

    @Serializable
    data class GetReconciliationPayload(
        val status: Int,
        val reconciliationReceipt: ReconciliationReceipt?,
        val message: String?
    ) : OutComePayload() {
        /**
         * Has no FAILURE_MESSAGE, so GENERAL moves to 4; a status of 4 here is not the 4 of
         * GetReconciliationByUuidStatus.
         */
        enum class GetReconciliationStatus(val id: Int) {
            FINISHED(1),
            AUTHENTICATION_FAILED(2),
            INVALID_DEVICE_STATUS(3),
            GENERAL(4)
        }
    }

    @Serializable
    data class GetTransactionListPayload(
        val status: Int,
        val transactionList: TransactionBannerList?,
        val message: String?
    ) : OutComePayload() {
        enum class GetTransactionListStatus(val id: Int) {
            FINISHED(1),
            AUTHENTICATION_FAILED(2),
            INVALID_DEVICE_STATUS(3),
            FAILURE_MESSAGE(4),
            GENERAL(5)
        }
    }

    /**
     * Carries a receipt list, the same field type and name as PurchasePayload and RefundPayload.
     */
    @Serializable
    data class GetTransactionByUuidPayload(
        val status: Int,
        val transactionReceipts: List<TransactionReceipt>?,
        val message: String?
    ) : OutComePayload() {
        enum class GetTransactionByUuidStatus(val id: Int) {
            FINISHED(1),
            AUTHENTICATION_FAILED(2),
            INVALID_DEVICE_STATUS(3),
            FAILURE_MESSAGE(4),
            GENERAL(5)
        }
    }

    /**
     * Names its receipt field receipt, while GetReconciliationPayload calls the same type
     * reconciliationReceipt; property names become the serialized keys, so renaming one changes
     * the wire format.
     */
    @Serializable
    data class GetReconciliationByUuidPayload(
        val status: Int,
        val receipt: ReconciliationReceipt?,
        val message: String?
    ) : OutComePayload() {
        enum class GetReconciliationByUuidStatus(val id: Int) {
            FINISHED(1),
            AUTHENTICATION_FAILED(2),
            INVALID_DEVICE_STATUS(3),
            FAILURE_MESSAGE(4),
            GENERAL(5)
        }
    }
}
