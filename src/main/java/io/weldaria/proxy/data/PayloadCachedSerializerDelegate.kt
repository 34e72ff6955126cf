/*
 * Supplies one polymorphic serializer for Payload, built from an explicit list of its subclasses
 * and their generated serializers rather than discovered. The lazy delegate uses its default
 * synchronized mode, so the serializer is built once on first access and every later use shares
 * that instance.
 */
package io.weldaria.proxy.data

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

// Serializer for the sealed Payload hierarchy, built on first use
@OptIn(InternalSerializationApi::class)
internal val payloadCachedSerializer: KSerializer<Payload> by lazy {
    // Classes and serializers pair up by index, so a new Payload subtype must go into both arrays
    // at the same position. If the array lengths differ, the constructor throws
    // IllegalArgumentException, and a subtype left out cannot be encoded or decoded.
    SealedClassSerializer(
        "io.weldaria.proxy.data.Payload",
        Payload::class,
        arrayOf(
            Payload.Authenticate::class,
            Payload.ConnectToTerminal::class,
            Payload.GetReconciliationByUuid::class,
            Payload.GetReconciliationListPayload::class,
            Payload.GetTransactionByUuid::class,
            Payload.GetTransactionListPayload::class,
            Payload.PurchasePayload::class,
            Payload.ReconcilePayload::class,
            Payload.RefundPayload::class,
            Payload.ReversalPayload::class,
            Payload.VerificationPayload::class
        ),
        arrayOf<KSerializer<out Payload>>(
            Payload.Authenticate.serializer(),
            Payload.ConnectToTerminal.serializer(),
            Payload.GetReconciliationByUuid.serializer(),
            Payload.GetReconciliationListPayload.serializer(),
            Payload.GetTransactionByUuid.serializer(),
            Payload.GetTransactionListPayload.serializer(),
            Payload.PurchasePayload.serializer(),
            Payload.ReconcilePayload.serializer(),
            Payload.RefundPayload.serializer(),
            Payload.ReversalPayload.serializer(),
            Payload.VerificationPayload.serializer()
        )
    )
}
