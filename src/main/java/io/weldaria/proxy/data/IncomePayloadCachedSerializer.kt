/*
 * Builds the kotlinx.serialization serializer for the sealed IncomePayload hierarchy, pairing ten
 * subclasses with their generated serializers so decoding yields the right concrete type. Its
 * subclass set differs from OutComePayload's: it includes GetReconciliationListPayload but has no
 * cancel payload. Because of this, the two serializers cannot be swapped for each other.
 */
package io.weldaria.proxy.data

import kotlin.reflect.KClass
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

/**
 * The opt-in is needed because SealedClassSerializer is internal library API, and it is limited to
 * this module.
 */
@OptIn(InternalSerializationApi::class)
internal object IncomePayloadCachedSerializer : () -> KSerializer<Any> {
    /**
     * A new serializer is made on each call. Classes and serializers are matched by index, so the
     * two arrays must stay aligned. The serial name is a literal string, so renaming the class
     * leaves it unchanged.
     */
    override fun invoke(): KSerializer<Any> = SealedClassSerializer(
        "io.weldaria.proxy.data.IncomePayload",
        IncomePayload::class as KClass<Any>,
        arrayOf(
            IncomePayload.GetAllReconciliationsPayload::class,
            IncomePayload.GetReconciliationByUuid::class,
            IncomePayload.GetReconciliationListPayload::class,
            IncomePayload.GetReconciliationPayload::class,
            IncomePayload.GetTransactionByUuid::class,
            IncomePayload.GetTransactionListPayload::class,
            IncomePayload.PurchasePayload::class,
            IncomePayload.ReconcilePayload::class,
            IncomePayload.RefundPayload::class,
            IncomePayload.ReversalPayload::class
        ),
        arrayOf(
            IncomePayload.GetAllReconciliationsPayload.serializer(),
            IncomePayload.GetReconciliationByUuid.serializer(),
            IncomePayload.GetReconciliationListPayload.serializer(),
            IncomePayload.GetReconciliationPayload.serializer(),
            IncomePayload.GetTransactionByUuid.serializer(),
            IncomePayload.GetTransactionListPayload.serializer(),
            IncomePayload.PurchasePayload.serializer(),
            IncomePayload.ReconcilePayload.serializer(),
            IncomePayload.RefundPayload.serializer(),
            IncomePayload.ReversalPayload.serializer()
        )
    )
}
