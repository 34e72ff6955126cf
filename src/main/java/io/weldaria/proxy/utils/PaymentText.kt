/*
 * Pairs an Arabic and an English payment prompt, each with default text.
 */
package io.weldaria.proxy.utils

data class PaymentText(
    val paymentTextAr: String = "مرر البطاقة / الجهاز من الخلف",
    val paymentTextEn: String = "Tap Card / Device On Back"
)
