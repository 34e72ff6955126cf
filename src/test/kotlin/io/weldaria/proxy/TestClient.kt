/*
 * Connects one WebSocket client to the proxy on the loopback port, sending device info in the
 * x-device-info header. Incoming binary frames are joined into whole JSON messages and queued.
 * send builds a request, and next drains the queue while running the driver until a message with
 * the wanted operation turns up.
 */
package io.weldaria.proxy

import io.weldaria.proxy.example.AndroidDriver
import java.net.URI
import java.net.http.HttpClient
import java.net.http.WebSocket
import java.nio.ByteBuffer
import java.util.concurrent.CompletionStage
import java.util.concurrent.LinkedBlockingQueue
import org.json.JSONObject

/** A point-of-sale client on a loopback socket: sends binary JSON frames, keeps what comes back. */
class TestClient(port: Int, deviceInfo: String = """{"platform":"Test POS","device_user":"cashier","os_version":"14"}""") {
    val received = LinkedBlockingQueue<JSONObject>()
    private val parts = StringBuilder()
    val socket: WebSocket = HttpClient.newHttpClient().newWebSocketBuilder()
        .header("x-device-info", deviceInfo)
        .buildAsync(URI("ws://127.0.0.1:$port/"), object : WebSocket.Listener {
            override fun onBinary(webSocket: WebSocket, data: ByteBuffer, last: Boolean): CompletionStage<*>? {
                parts.append(Charsets.UTF_8.decode(data))
                // A message may arrive in several fragments; it is parsed on the last one, and the
                // buffer is cleared for the next.
                if (last) received.put(JSONObject(parts.toString())).also { parts.clear() }
                // The listener gets the next frame only after asking for it.
                webSocket.request(1)
                return null
            }
        }).get()

    fun send(operation: String, id: String = "job-1", data: String? = null, auth: String? = null) {
        val text = """{"header":{"id":"$id","operation":"$operation","type":"request","metadata":{"platform":"Test POS","os_version":"14"}""" +
            (auth?.let { ""","authInfo":$it""" } ?: "") + "}" + (data?.let { ""","data":$it""" } ?: "") + "}"
        socket.sendBinary(ByteBuffer.wrap(text.toByteArray()), true).get()
    }

    /** The next message whose header operation is the given one, while the driver keeps Android going. */
    fun next(driver: AndroidDriver, operation: String, timeoutMs: Long = 8000): JSONObject? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            driver.run(20)
            while (true) {
                val message = received.poll() ?: break
                // Messages with other operations are dropped, so a later next call cannot see
                // them.
                if (message.optJSONObject("header")?.optString("operation") == operation) return message
            }
        }
        return null
    }

    fun close() = runCatching { socket.sendClose(WebSocket.NORMAL_CLOSURE, "").get() }
}
