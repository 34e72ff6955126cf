/*
 * STAND-IN for the install server (DataEnvironments.serverUrl), which cannot be had here: a small
 * HTTP server on a loopback port. GET install/url answers the ResponseInstallUrlDto JSON for the
 * APK it serves (file name, version and force flag from its settings); GET files/NAME serves the
 * APK file. The system property weldaria.serverUrl points the library's SdkApiClient at it.
 */
package io.weldaria.plugin

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class InstallServerStub(
    val version: Long = 3,
    val forceUpdate: Boolean = false,
    val fileName: String = "payment-plugin.apk",
    val apk: ByteArray = ByteArray(64 * 1024) { (it % 251).toByte() },
    private val port: Int = 0,
) {
    private val server = HttpServer.create()
    val url: String get() = "http://127.0.0.1:${server.address?.port ?: port}/"

    fun start(): InstallServerStub {
        server.bind(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/install/url") { exchange ->
            val body = """{"file_name":"$fileName","is_force_update":$forceUpdate,"target_sdk":"26",""" +
                """"url":"${url}files/$fileName","version":$version}"""
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.toByteArray().size.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.createContext("/files/") { exchange ->
            val found = exchange.requestURI.path.endsWith("/$fileName")
            exchange.sendResponseHeaders(if (found) 200 else 404, if (found) apk.size.toLong() else -1)
            exchange.responseBody.use { if (found) it.write(apk) }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)
}
