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
         * Takes the stored id, not the entry. DEFAULT (id 6) and any unknown id both give
         * Gravity.CENTER.
         */
        fun horizontalLayoutGravity(id: Int) = when (id) {
            1 -> Gravity.CENTER
            2 -> Gravity.LEFT
            3 -> Gravity.START
            4 -> Gravity.RIGHT
            5 -> Gravity.END
            6 -> Gravity.CENTER
            else -> Gravity.CENTER
        }
    }
}
