/*
 * Defines the request bodies the proxy exchanges as JSON through kotlinx.serialization, one data
 * class per operation, each with a nullable jobID. Because the base is sealed and @Serializable, a
 * Payload serializer can encode or decode any subclass polymorphically by tagging it with a class
 * discriminator. Properties with defaults may be missing from incoming JSON and then take those
 * values, while properties without defaults must be present or decoding fails.
 */
package io.weldaria.proxy.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class Payload {
    /**
     * Each subclass overrides jobID in its constructor with an empty-string default, while the
     * nullable type still accepts an explicit null in JSON.
     */
    @SerialName("jobID")
    abstract val jobID:String?

    @Serializable
    data class PurchasePayload(val customerReferenceNumber:String = "",
                               val amount: Long = 0,
                               val enableReceiptUi: Boolean = true,
                               val enableUiDismiss: Boolean = true,
                               val enableReversal: Boolean = true,
                               val finishTimeOut: Long = 30,
                               override val jobID: String? = ""): Payload()

    /**
     * A refund can refer back to an earlier job or transaction, and transactionUuid is read and
     * written under the key transactionUUID.
     */
    @Serializable
    data class RefundPayload(override val jobID: String? = "",
                             @SerialName("transactionUUID") val transactionUuid: String = "",
                             val originalJobID: String = "",
                             val customerReferenceNumber:String = "",
                             val amount: Long = 0,
                             val enableReceiptUi: Boolean = true,
                             val enableUiDismiss: Boolean = true,
                             val enableReversal: Boolean = true,
                             val enableEditableRefundAmountUi: Boolean = true,
                             val finishTimeOut: Long = 30,
                             val adminPin: String? = null): Payload()

    /**
     * Carries no amount, only the original job and transaction references plus the UI flags and
     * timeout.
     */
    @Serializable
    data class ReversalPayload(override val jobID: String? = "",
                               val originalJobID: String = "",
                               @SerialName("transactionUUID") val transactionUuid: String = "",
                               val enableReceiptUi: Boolean = true,
                               val enableUiDismiss: Boolean = true,
                               val finishTimeOut: Long = 30): Payload()

    @Serializable
    data class ReconcilePayload(override val jobID: String? = "",
                                val enableReceiptUi: Boolean = true,
                                val enableUiDismiss: Boolean = true,
                                val finishTimeOut: Long = 30,
                                val adminPin: String? = null): Payload()

    /**
     * pageSize and page have no defaults, so JSON missing either fails to decode, while the date
     * bounds stay null when absent.
     */
    @Serializable
    data class GetTransactionListPayload(override val jobID: String? = "",
                                         val pageSize: Int,
                                         val page: Int,
                                         val startDate: Long? = null,
                                         val endDate: Long? = null): Payload()

    @Serializable
    data class GetReconciliationListPayload(override val jobID: String? = "",
                                            val pageSize: Int,
                                            val page: Int,
                                            val startDate: Long? = null,
                                            val endDate: Long? = null): Payload()

    @Serializable
    data class GetTransactionByUuid(override val jobID: String? = "",
                                    val transactionUuid: String = ""): Payload()

    @Serializable
    data class GetReconciliationByUuid(override val jobID: String? = "",
                                       val reconciliationUuid: String = ""): Payload()

    @Serializable
    data class Authenticate(override val jobID: String? = "",
                            val authMethod: String,
                            val authString: String): Payload()

    /**
     * authMethod, authString and otp all lack defaults and must be sent.
     */
    @Serializable
    data class VerificationPayload(override val jobID: String? = "",
                                    val authMethod: String,
                                    val authString: String,
                                    val otp: String): Payload()

    /**
     * terminalID is required on decode.
     */
    @Serializable
    data class ConnectToTerminal(override val jobID: String? = "",
                                 val terminalID: String): Payload()
}
