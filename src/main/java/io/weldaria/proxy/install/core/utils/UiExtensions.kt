/*
 * Holds view helpers for screen width in dp, a wide-screen threshold, resource text colors and
 * hiding blank text.
 */
package io.weldaria.proxy.install.core.utils

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

val Context.widthDp: Float
 /**
  * Pixels divided by density; for example, 1080 px at density 3.0 gives 360 dp.
  */
 get () = resources.displayMetrics.run { widthPixels / density }

const val WIDE_SCREENS = 600.0F

fun TextView.textColor(context: Context, color: Int) {
    setTextColor(
        ContextCompat.getColor(
            context, color
        )
    )
}

fun TextView.setTextOrHide(text: String?){
    // Null or blank text hides the view and leaves its old text in place.
    visibility = if(text == null || text.isBlank())
        View.GONE
    else {
        setText(text)
        View.VISIBLE
    }
}
