package io.weldaria.proxy.connection

import io.weldaria.proxy.connection.connection_data.ConnectingData
import io.weldaria.proxy.connection.connection_data.SessionData

/**
 * Server lifecycle events. Most are suspend functions, so they must be called from a coroutine;
 * onStopped and onConnectionFailed can be called from plain code.
 */
interface ConnectionCallback {
    /**
     * Called when the server try to run
     */
    suspend fun onStarted(connectingData: ConnectingData)

    /**
     * Called when the server stopped running
     */
    fun onStopped()

    /**
     * Called when pairing succeeds
     * @param sessionData the session data
     */
    suspend fun onPairingSucceed(sessionData: SessionData)

    /**
     * Called when unpairing succeeds
     */
    suspend fun onUnpairingSucceed()

    /**
     * Called when a client connected
     */
    suspend fun onConnectionSucceed()

    /**
     * Called when a client lost connection
     * @param sessionData the session data
     */
    suspend fun onConnectionLost(sessionData: SessionData? = null)

    /**
     * Called when connection failed
     * @param error the error message
     */
    fun onConnectionFailed(error: String)
}
