package io.weldaria.proxy.utils

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * An implementation of [Lazy] that synchronizes with the `viewLifecycleOwner` of a given
 * [fragment], using its lifecycle to reset (or "clear") the lazy delegate's value when the
 * Fragment's view is destroyed.
 *
 * The [initializer] callback is passed the Fragment's [View] and returns the value to
 * be stored in this lazy delegate.
 *
 * @param fragment [Fragment] whose `viewLifecycleOwner` (an instance of `LifecycleOwner`) will
 * be observed by a `LifecycleEventObserver` in order to clear the delegate's value
 * @param initializer callback for initializing this delegate, passed the
 * `fragment`'s View instance
 */
internal class ViewLifecycleLazy<T : Any>(
    private val fragment: Fragment,
    private val initializer: (view: View) -> T
) : Lazy<T>, LifecycleEventObserver {

    private var cached: T? = null

    /**
     * requireView throws when the fragment has no view, so read this only while the view exists.
     */
    override val value: T
        get() = cached ?: (
            fragment.requireView()
                .let { view -> initializer(view) }
                .also {
                    cached = it
                    // Observes the current view's lifecycle, so each value is tied to one view and
                    // rebuilt for the next.
                    fragment.viewLifecycleOwner.lifecycle.addObserver(this)
                }
            )

    override fun isInitialized(): Boolean = cached != null
    override fun toString(): String = cached.toString()

    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        // Dropping the value stops the old view from being held; the next read runs initializer
        // again.
        if (event == Lifecycle.Event.ON_DESTROY) {
            cached = null
        }
    }
}
