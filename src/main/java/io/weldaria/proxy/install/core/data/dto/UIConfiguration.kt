/*
 * Holds separate horizontal and vertical layout choices plus two payment texts. Its companion
 * splits one combined UIPosition into those two axes. getHorizontalUI and getVerticalUI work
 * independently, so callers apply both to the same position to get a full placement.
 */
package io.weldaria.proxy.install.core.data.dto

class UIConfiguration (
    val horizontalUi: HorizontalUI,
    val verticalUi: VerticalUI,
    val paymentTextAr: String,
    val paymentTextEn: String,
) {
    companion object {
        /**
         * Returns the horizontal part of a position and keeps LEFT/RIGHT apart from START/END; for
         * example, TOP_START gives START.
         */
        fun getHorizontalUI(uiPosition: UIPosition): HorizontalUI {
            return when (uiPosition) {
                UIPosition.CENTER -> HorizontalUI.CENTER
                UIPosition.CENTER_LEFT,
                UIPosition.TOP_LEFT,
                UIPosition.BOTTOM_LEFT -> HorizontalUI.LEFT
                UIPosition.CENTER_START,
                UIPosition.TOP_START,
                UIPosition.BOTTOM_START -> HorizontalUI.START
                UIPosition.CENTER_RIGHT,
                UIPosition.TOP_RIGHT,
                UIPosition.BOTTOM_RIGHT -> HorizontalUI.RIGHT
                UIPosition.CENTER_END,
                UIPosition.TOP_END,
                UIPosition.BOTTOM_END -> HorizontalUI.END
                // Positions that only name a vertical side have no horizontal side, so they
                // resolve to CENTER.
                UIPosition.CENTER_TOP,
                UIPosition.CENTER_BOTTOM -> HorizontalUI.CENTER
                UIPosition.DEFAULT -> HorizontalUI.DEFAULT
            }
        }

        /**
         * Returns the vertical part of a position; for example, CENTER_BOTTOM gives BOTTOM here,
         * while getHorizontalUI gives CENTER.
         */
        fun getVerticalUI(uiPosition: UIPosition): VerticalUI {
            return when (uiPosition) {
                UIPosition.TOP_END,
                UIPosition.TOP_START,
                UIPosition.TOP_RIGHT,
                UIPosition.TOP_LEFT,
                UIPosition.CENTER_TOP -> VerticalUI.TOP
                UIPosition.BOTTOM_END,
                UIPosition.BOTTOM_START,
                UIPosition.BOTTOM_RIGHT,
                UIPosition.BOTTOM_LEFT,
                UIPosition.CENTER_BOTTOM -> VerticalUI.BOTTOM
                UIPosition.CENTER_END,
                UIPosition.CENTER_START,
                UIPosition.CENTER_RIGHT,
                UIPosition.CENTER_LEFT,
                UIPosition.CENTER -> VerticalUI.CENTER
                // DEFAULT stays DEFAULT on both axes instead of collapsing to CENTER.
                UIPosition.DEFAULT -> VerticalUI.DEFAULT
            }
        }
    }
}
