/*
 * Callback interface that receives nullable state strings and Failure.General failures.
 */
package io.weldaria.proxy.data

interface TransactionCardListener {
    fun onState(state: String?)
    fun onFailed(failure: Failure.General)
}
