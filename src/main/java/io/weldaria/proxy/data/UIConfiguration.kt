/*
 * Splits one UIPosition into a horizontal and a vertical alignment, so a UIConfiguration can carry
 * both axes plus two payment text strings. The two companion functions are independent, and each
 * covers every UIPosition, with DEFAULT giving DEFAULT on both axes.
 */
package io.weldaria.proxy.data

import io.weldaria.proxy.data.enums.HorizontalUI
import io.weldaria.proxy.data.enums.VerticalUI
import io.weldaria.proxy.install.core.data.dto.UIPosition

class UIConfiguration(
    val horizontalUi: HorizontalUI,
    val verticalUi: VerticalUI,
    val paymentTextAr: String,
    val paymentTextEn: String
) {
    companion object {
        /**
         * The column part of the position decides the result: BOTTOM_LEFT gives LEFT and
         * CENTER_TOP gives CENTER. Because this when is an expression with no else, a new
         * UIPosition entry will not compile until it is placed here.
         */
        fun getHorizontalUI(uiPosition: UIPosition) = when (uiPosition) {
            UIPosition.CENTER_END, UIPosition.TOP_END, UIPosition.BOTTOM_END -> HorizontalUI.END
            UIPosition.CENTER_START, UIPosition.TOP_START, UIPosition.BOTTOM_START -> HorizontalUI.START
            UIPosition.CENTER_LEFT, UIPosition.TOP_LEFT, UIPosition.BOTTOM_LEFT -> HorizontalUI.LEFT
            UIPosition.CENTER_RIGHT, UIPosition.TOP_RIGHT, UIPosition.BOTTOM_RIGHT -> HorizontalUI.RIGHT
            UIPosition.CENTER, UIPosition.CENTER_TOP, UIPosition.CENTER_BOTTOM -> HorizontalUI.CENTER
            UIPosition.DEFAULT -> HorizontalUI.DEFAULT
        }

        /**
         * The row part decides the result, so CENTER_START gives CENTER and CENTER_BOTTOM gives
         * BOTTOM; together both functions split TOP_END into TOP and END.
         */
        fun getVerticalUI(uiPosition: UIPosition) = when (uiPosition) {
            UIPosition.CENTER_END, UIPosition.CENTER_START, UIPosition.CENTER_LEFT, UIPosition.CENTER_RIGHT, UIPosition.CENTER -> VerticalUI.CENTER
            UIPosition.TOP_END, UIPosition.TOP_START, UIPosition.TOP_LEFT, UIPosition.TOP_RIGHT, UIPosition.CENTER_TOP -> VerticalUI.TOP
            UIPosition.BOTTOM_END, UIPosition.BOTTOM_START, UIPosition.BOTTOM_LEFT, UIPosition.BOTTOM_RIGHT, UIPosition.CENTER_BOTTOM -> VerticalUI.BOTTOM
            UIPosition.DEFAULT -> VerticalUI.DEFAULT
        }
    }
}
