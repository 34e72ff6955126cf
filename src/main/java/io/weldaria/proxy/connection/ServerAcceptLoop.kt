package io.weldaria.proxy.connection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import java.net.ServerSocket

internal class ServerAcceptLoop(private val socket: ServerSocket) {
    fun run(scope: CoroutineScope) {
        // accept blocks, so cancelling the scope ends the loop only after another connection
        // arrives.
        while (scope.isActive) {
            socket.accept().close()
        }
    }
}
