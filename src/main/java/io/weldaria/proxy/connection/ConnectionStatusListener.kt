/*
 * Non-suspending listener notified of pairing and connection status transitions.
 */
package io.weldaria.proxy.connection

interface ConnectionStatusListener {
    fun onPaired()
    fun onConnected()
    fun onDisconnected()
    fun onUnpaired()
}
