/*
 * Runs the click handler on the first click only; the flag is cleared before the callback and
 * never reset, so later clicks are dropped.
 */
package io.weldaria.proxy.install.core.utils

import android.view.View

abstract class OnSingleClickListener : View.OnClickListener {
    private var enabled = true

    override fun onClick(v: View) {
        if (enabled) {
            enabled = false
            onOneClick(v)
        }
    }

    abstract fun onOneClick(v: View)
}
