@file:JvmName("ViewLifecycleLazyKt")

package io.weldaria.proxy.utils

import android.view.View
import androidx.fragment.app.Fragment

/**
 * Create a [ViewLifecycleLazy] delegate for this [Fragment], supplying an initializer
 * callback. Used like [by lazy][Lazy]:
 * ```kotlin
 * val titleView: TextView by viewLifecycleLazy { it.findViewById(R.id.title_text) }
 * ```
 * See [ViewLifecycleLazy] documentation.
 *
 * @param initializer callback for initializing this delegate, passed the
 * `fragment`'s View instance
 * @return a [ViewLifecycleLazy] delegate for this [Fragment]
 */
fun <T : Any> Fragment.viewLifecycleLazy(initializer: (view: View) -> T): Lazy<T> =
    ViewLifecycleLazy(this, initializer)
