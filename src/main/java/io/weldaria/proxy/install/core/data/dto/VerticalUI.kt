/*
 * Vertical axis of a placement, each with a numeric id, plus a lookup that turns such an id into
 * an Android Gravity constant.
 */
package io.weldaria.proxy.install.core.data.dto

import android.view.Gravity

enum class VerticalUI(val id: Int) {
    CENTER(1),
    TOP(2),
    BOTTOM(3),
    DEFAULT(4);

    companion object {
        fun verticalLayoutGravity(id: Int): Int {
            return when (id) {
                CENTER.id -> Gravity.CENTER
                TOP.id -> Gravity.TOP
                BOTTOM.id -> Gravity.BOTTOM
                // DEFAULT and any unknown id both fall back to Gravity.CENTER.
                DEFAULT.id -> Gravity.CENTER
                else -> {
                    Gravity.CENTER
                }
            }
        }
    }
}
