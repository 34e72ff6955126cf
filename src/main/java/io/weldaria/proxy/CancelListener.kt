/*
 * Callbacks that report a cancel result, a cancel-with-reverse result, or a general failure.
 */
package io.weldaria.proxy

import io.weldaria.proxy.data.Failure

interface CancelListener {
    fun onCancel(isCancelled: Boolean)
    fun onCancelWithReverse(isCancelledWithReverse: Boolean)
    fun onCancelFailure(cancelFailure: Failure.General)
}
