package io.weldaria.proxy

import io.weldaria.proxy.connection.connection_data.SocketClient
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

// A copy-on-write list: the service walks it while clients connect and drop on other threads.
class SocketClientFlow : CopyOnWriteArrayList<SocketClient>() {

    private val job = Job()
    private val coroutineScope = CoroutineScope(job + Dispatchers.IO)

    // A shared flow, since every add emits the same list object, which a state flow would drop.
    private val _addSocketClientToList = MutableSharedFlow<SocketClientFlow?>(replay = 1)
    var addSocketClientToList: SharedFlow<SocketClientFlow?> = _addSocketClientToList.asSharedFlow()

    private val _removeSocketClient = MutableStateFlow<SocketClient?>(null)
    var removeSocketClient: StateFlow<SocketClient?> = _removeSocketClient.asStateFlow()

    /**
     * Backed by a shared flow, so each change is emitted, also a second one of the same client.
     */
    private val _changeSocketClient = MutableSharedFlow<SocketClient?>(replay = 1)
    var changeSocketClient: SharedFlow<SocketClient?> = _changeSocketClient.asSharedFlow()


    override fun add(element: SocketClient): Boolean {
        // The listener is attached first, and the add event is sent once the element is stored.
        element.setStateListener(this)
        return super.add(element).also { onNewConnection() }
    }

    override fun remove(element: SocketClient): Boolean {
        // Runs even if the element is not in the list, so a removal event is still emitted.
        element.setStateListener(null)
        onDisconnect(element)
        return super.remove(element)
    }

    private fun onNewConnection() {
        coroutineScope.launch { _addSocketClientToList.emit(this@SocketClientFlow) }
    }

    private fun onDisconnect(element: SocketClient) {
        coroutineScope.launch { _removeSocketClient.emit(element) }
    }

    internal fun onChangeState(element: SocketClient) {
        coroutineScope.launch { _changeSocketClient.emit(element) }
    }

    override fun clear() {
        // This only detaches listeners. No removal events are emitted for the dropped clients.
        forEach {
            it.setStateListener(null)
        }
        super.clear()
    }


}
