/*
 * Lists horizontal alignments with numeric ids and turns an id into an Android Gravity constant.
 */
package io.weldaria.proxy.data.enums

import android.view.Gravity

enum class HorizontalUI(val id: Int) {
    CENTER(1),
    LEFT(2),
    START(3),
    RIGHT(4),
    END(5),
    DEFAULT(6);

    companion object {
        /**
         * Takes the id, not the entry: 5 gives Gravity.END, while DEFAULT's 6 and any unknown id
         * such as 0 give Gravity.CENTER.
         */
        fun horizontalLayoutGravity(id: Int) = when (id) {
            CENTER.id -> Gravity.CENTER
            LEFT.id -> Gravity.LEFT
            START.id -> Gravity.START
            RIGHT.id -> Gravity.RIGHT
            END.id -> Gravity.END
            DEFAULT.id -> Gravity.CENTER
            else -> Gravity.CENTER
        }
    }
}
