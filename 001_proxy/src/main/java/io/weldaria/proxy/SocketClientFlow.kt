package io.weldaria.proxy

import io.weldaria.proxy.connection.connection_data.SocketClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

class SocketClientFlow : ArrayList<SocketClient>() {

    private val job = Job()
    private val coroutineScope = CoroutineScope(job + Dispatchers.IO)

    private val _addSocketClientToList = MutableStateFlow<SocketClientFlow?>(null)
    var addSocketClientToList: StateFlow<SocketClientFlow?> = _addSocketClientToList.asStateFlow()

    private val _removeSocketClient = MutableStateFlow<SocketClient?>(null)
    var removeSocketClient: StateFlow<SocketClient?> = _removeSocketClient.asStateFlow()

    private val _changeSocketClient = MutableStateFlow<SocketClient?>(null)
    /**
     * This is backed by a StateFlow, so a value equal to the current one is not emitted again.
     */
    var changeSocketClient: SharedFlow<SocketClient?> = _changeSocketClient.asSharedFlow()


    override fun add(element: SocketClient): Boolean {
        // The listener is attached first. The add event is launched asynchronously, so collectors
        // may see it before super.add stores the element.
        element.setStateListener(this)
        onNewConnection()
        return super.add(element)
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
