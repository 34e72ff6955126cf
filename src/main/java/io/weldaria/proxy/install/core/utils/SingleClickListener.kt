/*
 * Installs a click listener that runs the given lambda on the first click only.
 */
package io.weldaria.proxy.install.core.utils

import android.view.View

fun View.setOnSingleClickListener(doClick: (View) -> Unit) {
    setOnClickListener(object : OnSingleClickListener() {
        override fun onOneClick(v: View) {
            doClick(v)
        }
    })
}
