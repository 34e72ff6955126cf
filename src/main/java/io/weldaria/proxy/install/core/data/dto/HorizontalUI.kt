/*
 * Maps stored horizontal-alignment ids to android.view.Gravity constants. LEFT and RIGHT keep
 * fixed sides, while START and END follow the layout direction.
 */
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
         * DEFAULT and unknown ids fall back to Gravity.CENTER.
         */
        fun horizontalLayoutGravity(id: Int): Int {
            return when (id) {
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
}
