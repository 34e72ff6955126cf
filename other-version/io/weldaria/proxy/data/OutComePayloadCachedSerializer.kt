/*
 * Builds the kotlinx.serialization serializer for the sealed OutComePayload hierarchy. It lists
 * ten subclasses together with their generated serializers, so a payload is written with its
 * concrete type and read back as that same subclass. The only entry point is calling the object as
 * a function, for example as a cached-serializer provider.
 */
package io.weldaria.proxy.data

import kotlin.reflect.KClass
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

/**
 * The opt-in is required because SealedClassSerializer is part of the library's internal API.
 * Since the object is internal, it can only be reached from this module.
 */
@OptIn(InternalSerializationApi::class)
internal object OutComePayloadCachedSerializer : () -> KSerializer<Any> {
    /**
     * Each call builds a new serializer instance. The library pairs the class array with the
     * serializer array by index, so both arrays must stay the same length and in the same order.
     * When adding a subclass, append it to both arrays at the same position.
     */
    override fun invoke(): KSerializer<Any> = SealedClassSerializer(
        "io.weldaria.proxy.data.OutComePayload",
        OutComePayload::class as KClass<Any>,
        arrayOf(
            OutComePayload.CancelPayload::class,
            OutComePayload.GetAllReconciliationsPayload::class,
            OutComePayload.GetReconciliationByUuidPayload::class,
            OutComePayload.GetReconciliationPayload::class,
            OutComePayload.GetTransactionByUuidPayload::class,
            OutComePayload.GetTransactionListPayload::class,
            OutComePayload.PurchasePayload::class,
            OutComePayload.ReconcilePayload::class,
            OutComePayload.RefundPayload::class,
            OutComePayload.ReversalPayload::class
        ),
        arrayOf(
            OutComePayload.CancelPayload.serializer(),
            OutComePayload.GetAllReconciliationsPayload.serializer(),
            OutComePayload.GetReconciliationByUuidPayload.serializer(),
            OutComePayload.GetReconciliationPayload.serializer(),
            OutComePayload.GetTransactionByUuidPayload.serializer(),
            OutComePayload.GetTransactionListPayload.serializer(),
            OutComePayload.PurchasePayload.serializer(),
            OutComePayload.ReconcilePayload.serializer(),
            OutComePayload.RefundPayload.serializer(),
            OutComePayload.ReversalPayload.serializer()
        )
    )
}
