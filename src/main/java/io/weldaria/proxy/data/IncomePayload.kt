/*
 * Declares the request bodies that kotlinx.serialization decodes into one sealed hierarchy, one
 * subclass per kind of request, so callers can branch on the concrete type with an exhaustive
 * when. Fields with default values may be left out of the input; fields without one must be
 * present, or decoding fails.
 */
package io.weldaria.proxy.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class IncomePayload {
    @Serializable
    data class PurchasePayload(
        val customerReferenceNumber: String = "",
        val amount: Long = 0L,
        val enableReceiptUi : Boolean = true,
        val enableUiDismiss : Boolean = true,
        val enableReversal : Boolean = true,
        val finishTimeOut : Long = 30L
    ) : IncomePayload()

    /**
     * The input key is transactionUUID, not the property name; adminPin stays null when its key is
     * absent.
     */
    @Serializable
    data class RefundPayload(
        @SerialName("transactionUUID") val transactionUuid: String = "",
        val customerReferenceNumber: String = "",
        val amount: Long = 0L,
        val enableReceiptUi : Boolean = true,
        val enableUiDismiss : Boolean = true,
        val enableReversal : Boolean = true,
        val enableEditableRefundAmountUi : Boolean = true,
        val finishTimeOut : Long = 30L,
        val adminPin : String? = null
    ) : IncomePayload()

    @Serializable
    data class ReversalPayload(
        @SerialName("transactionUUID") val transactionUuid: String = "",
        val enableReceiptUi : Boolean = true,
        val enableUiDismiss : Boolean = true,
        val finishTimeOut : Long = 30L
    ) : IncomePayload()

    @Serializable
    data class ReconcilePayload(
        val enableReceiptUi : Boolean = true,
        val enableUiDismiss : Boolean = true,
        val finishTimeOut : Long = 30L,
        val adminPin : String? = null
    ) : IncomePayload()

    /**
     * The input key page is read into the String property uuid; it has no default, so a body
     * without page fails to decode.
     */
    @Serializable
    data class GetReconciliationPayload(
        val enableReceiptUi : Boolean = true,
        val finishTimeOut : Long = 10000L,
        val adminPin : String? = null,
        @SerialName("page") val uuid: String
    ) : IncomePayload()

    /**
     * Both page and pageSize are required Ints with no defaults, so each must appear in the input.
     */
    @Serializable
    data class GetAllReconciliationsPayload(
        val enableReceiptUi : Boolean = true,
        val finishTimeOut : Long = 10000L,
        val adminPin : String? = null,
        val page : Int,
        val pageSize : Int
    ) : IncomePayload()

    /**
     * startDate and endDate are optional nullable Longs, so an absent bound decodes as null.
     */
    @Serializable
    data class GetTransactionListPayload(
        val pageSize : Int,
        val page : Int,
        val startDate: Long? = null,
        val endDate: Long? = null
    ) : IncomePayload()

    @Serializable
    data class GetReconciliationListPayload(
        val pageSize : Int,
        val page : Int,
        val startDate: Long? = null,
        val endDate: Long? = null
    ) : IncomePayload()

    /**
     * No SerialName here, so the key is transactionUuid, unlike the transactionUUID key that the
     * refund and reversal payloads use.
     */
    @Serializable
    data class GetTransactionByUuid(
        val transactionUuid: String
    ) : IncomePayload()

    @Serializable
    data class GetReconciliationByUuid(
        val reconciliationUuid: String
    ) : IncomePayload()
}
