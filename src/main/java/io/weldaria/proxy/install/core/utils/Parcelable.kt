/*
 * Reads a typed Parcelable from an Intent or Bundle. On API 33 (Tiramisu) and above it uses the
 * class-checked getter, and below that it uses the deprecated untyped getter.
 */
package io.weldaria.proxy.install.core.utils

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable

/**
 * The reified T supplies the class object that the API 33 getter requires.
 */
inline fun <reified T: Parcelable> Intent.parcelable(key: String): T? = when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelableExtra(key, T::class.java)
    else -> @Suppress("DEPRECATION") getParcelableExtra<T>(key)
}

inline fun <reified T: Parcelable> Bundle.parcelable(key: String): T? = when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelable(key, T::class.java)
    else -> @Suppress("DEPRECATION") getParcelable<T>(key)
}
