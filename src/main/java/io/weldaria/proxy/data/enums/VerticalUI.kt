/*
 * Converts numeric vertical-placement ids into Android Gravity constants by matching each id
 * against the ids held by VerticalUI entries.
 */
package io.weldaria.proxy.data.enums

import android.view.Gravity

/**
 * Ids must stay distinct, because the when takes the first matching branch and would never reach a
 * later entry that shares an id.
 */
enum class VerticalUI(val id: Int) {
    CENTER(1),
    TOP(2),
    BOTTOM(3),
    DEFAULT(4);

    companion object {
        /**
         * DEFAULT (id 4) and unknown ids both resolve to Gravity.CENTER.
         */
        fun verticalLayoutGravity(id: Int) = when (id) {
            CENTER.id -> Gravity.CENTER
            TOP.id -> Gravity.TOP
            BOTTOM.id -> Gravity.BOTTOM
            DEFAULT.id -> Gravity.CENTER
            else -> Gravity.CENTER
        }
    }
}
