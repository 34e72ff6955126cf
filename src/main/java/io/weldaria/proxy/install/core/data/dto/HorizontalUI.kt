package io.weldaria.proxy.install.core.data.dto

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
         * Ids must match the enum ids above; DEFAULT (6) and unknown ids fall back to
         * Gravity.CENTER.
         */
        fun horizontalLayoutGravity(id: Int): Int {
            return when (id) {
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
}
