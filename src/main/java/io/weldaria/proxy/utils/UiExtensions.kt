/*
 * Small view helpers: screen width in dp, text color from a resource id, and hiding a TextView
 * when its text is blank.
 */
package io.weldaria.proxy.utils

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

const val WIDE_SCREENS = 600f
fun Context.getWidthDp(): Float {
    val displayMetrics = resources.displayMetrics
    // Pixels divided by density give dp, so 1080 px at density 2.625 is about 411 dp, below
    // WIDE_SCREENS.
    return displayMetrics.widthPixels / displayMetrics.density
}
fun TextView.textColor(context: Context, color: Int) {
    setTextColor(ContextCompat.getColor(context, color))
}
fun TextView.setTextOrHide(text: String?) {
    // Null, empty or whitespace-only text makes the view GONE and keeps its old text.
    if (text.isNullOrBlank()) {
        visibility = View.GONE
    } else {
        visibility = View.VISIBLE
        this.text = text
    }
}
