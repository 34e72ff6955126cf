/*
 * Declares the events a connection reports to its owner, covering start, pairing, sessions,
 * failure and incoming remote transactions.
 */
package io.weldaria.proxy.connection

import io.weldaria.proxy.connection.connection_data.ConnectingData
import io.weldaria.proxy.connection.connection_data.SessionData
import io.weldaria.proxy.data.IncomeRemoteTransaction

interface ConnectionCallback {
    suspend fun onStarted(connectingData: ConnectingData)
    fun onStopped()
    suspend fun onPairingSucceed()
    suspend fun onUnpairingSucceed()
    suspend fun onConnectionSucceed(sessionData: SessionData)
    suspend fun onConnectionLost(sessionData: SessionData)
    /**
     * Plain function, unlike most here, so callable outside a coroutine.
     */
    fun onConnectionFailed(error: String)

    suspend fun weldariaSdkActions(income: IncomeRemoteTransaction)
}
