/*
 * Tests the proxy's WebSocket server through real loopback clients under Robolectric. Before each
 * test the saved pairing is deleted and a Timber tree collects log messages. A proxy is then built
 * on a port found free in advance, with a listener that records its callbacks in order. After each
 * test the connection is stopped, the driver stops what it started and the trees are uprooted.
 * Assertions read the static WebSocketConnectService.socketClientFlow and inPauseState, shared
 * with the running service.
 */
package io.weldaria.proxy

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Context
import android.net.wifi.WifiManager
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.websocket.Frame
import io.weldaria.proxy.connection.ConnectionStatusListener
import io.weldaria.proxy.connection.WebSocketConnectService
import io.weldaria.proxy.connection.connection_data.ConnectionState
import io.weldaria.proxy.connection.connection_data.ConnectionStatus
import io.weldaria.proxy.connection.connection_data.ConnectionType
import io.weldaria.proxy.connection.connection_data.SessionData
import io.weldaria.proxy.connection.connection_data.SocketClient
import io.weldaria.proxy.data.MetaDataObject
import io.weldaria.proxy.example.AndroidDriver
import io.weldaria.proxy.profile.PairingProfile
import io.weldaria.proxy.utils.Environments
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class ServerJobsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val driver = AndroidDriver(app)
    private val port = ServerSocket(0).use { it.localPort }
    private val calls = mutableListOf<String>()
    private val logs = mutableListOf<String>()
    private lateinit var proxy: WeldariaProxy

    @Before
    fun build() {
        // A pairing saved by an earlier test would otherwise make startConnection report
        // Reconnecting, as savedPairingSurvivesARestartAndReconnects shows.
        PairingProfile.getInstance(app).deleteProfile()
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logs += message }
        })
        proxy = newProxy()
    }

    private fun newProxy() = WeldariaProxy.Builder().context(app).environment(Environments.SANDBOX)
        .port(port).deviceName("Counter 1")
        .connectionListener(object : ConnectionStatusListener {
            override fun onPaired() { calls += "onPaired" }
            override fun onConnected() { calls += "onConnected" }
            override fun onDisconnected() { calls += "onDisconnected" }
            override fun onUnpaired() { calls += "onUnpaired" }
        }).build()

    @After
    fun stop() {
        proxy.stopConnection()
        driver.run(200)
        driver.stopAll()
        // Removes the collecting tree so trees from earlier tests do not feed later logs lists.
        Timber.uprootAll()
    }

    private fun startAndConnect(): TestClient {
        proxy.startConnection()
        // The runs between start, connect and return give the server time to listen and the
        // handshake time to finish.
        driver.run(500)
        return TestClient(port).also { driver.run(500) }
    }

    @Test
    fun startServesClientsAndRegistersTheServiceOnNsd() {
        val client = startAndConnect()

        val state = proxy.connectionState.value as ConnectionState.Connecting
        assertTrue(state.connectingData.toString().contains("hostPort=$port"))
        assertTrue(logs.any { it.startsWith("Success service register !! Counter 1") })
        // single() also checks that exactly one client is listed, carrying the platform sent in
        // the x-device-info header.
        val listed = WebSocketConnectService.socketClientFlow.single()
        assertEquals("Test POS", listed.metaData?.platform)
        // Connecting a client fires onConnected alone, not onPaired.
        assertEquals(listOf("onConnected"), calls)
        // the port that registering took closes what connects to it
        val spare = WebSocketConnectService::class.java.getDeclaredField("mNextPort").apply { isAccessible = true }
        Socket("127.0.0.1", spare.getInt(driver.service)).use {
            it.soTimeout = 2000
            // A read of -1 means the peer closed the connection. The 2000 timeout turns a socket
            // left open into a failure instead of a hang.
            assertEquals(-1, it.getInputStream().read())
        }
        // the system restarts a sticky service with no intent; the server keeps running
        driver.service!!.onStartCommand(null, Service.START_FLAG_RETRY, 99)
        client.send("ping", id = "p-1")
        assertTrue(client.next(driver, "pong") != null)
        client.close()
    }

    @Test
    fun startWithoutNetworkFails() {
        (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled = false
        proxy.startConnection()
        driver.run(200)

        assertEquals(
            ConnectionState.Failed(app.getString(R.string.enable_wifi_or_enable_mobile_data)),
            proxy.connectionState.value
        )
    }

    @Test
    fun pingGetsPongWithTheSameIdAndSilentClientTurnsNotHealthy() {
        val client = startAndConnect()
        client.send("ping", id = "p-42")
        assertEquals("p-42", client.next(driver, "pong")!!.getJSONObject("header").getString("id"))

        // the proxy pings every 2 s; a client that does not answer loses a point each time
        assertTrue(client.next(driver, "ping") != null)
        // TestClient records messages but does not answer the proxy's ping operation, so running
        // 7000 spans several 2 s rounds without a reply.
        driver.run(7000)
        assertEquals(ConnectionStatus.NOT_HEALTHY, WebSocketConnectService.socketClientFlow.single().connectionStatus)
        client.close()
    }

    @Test
    fun aClientArrivingWhilePingsAreSentLeavesTheServerAnswering() {
        startAndConnect()
        val arrivals = LinkedBlockingQueue<TestClient>()
        // a listed client whose ping lets another client connect, as one may at any point of the walk
        val session = WebSocketConnectService.socketClientFlow.single().session
        WebSocketConnectService.socketClientFlow.add(SocketClient(object : DefaultWebSocketServerSession by session {
            override suspend fun send(frame: Frame) {
                // Each ping round calls this send. With two clients listed it opens a real client,
                // then waits until a third is listed, so the walk resumes after the list has grown
                // under it.
                if (WebSocketConnectService.socketClientFlow.size == 2) arrivals.put(TestClient(port))
                while (WebSocketConnectService.socketClientFlow.size < 3) delay(10)
            }
        }))
        // The queue hands the client across threads; !! fails the test if none arrived within 5 s.
        val arrival = arrivals.poll(5, TimeUnit.SECONDS)!!

        // the walk went on past the arrival: the next round of pings reaches it too
        assertTrue(arrival.next(driver, "ping") != null)
        arrival.send("ping", id = "after-arrival")
        assertEquals("after-arrival", arrival.next(driver, "pong")!!.getJSONObject("header").getString("id"))
    }

    @Test
    fun backgroundPausesClientsAndDropsJobsUntilForeground() {
        // Runs the androidx startup initializers registered under this authority before the proxy
        // is built.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "io.weldaria.proxy.androidx-startup")
        val hostScreen = Robolectric.buildActivity(Activity::class.java).setup()
        proxy = newProxy() // built again: only the latest instance follows the app
        val client = startAndConnect()

        hostScreen.pause().stop()
        assertTrue(client.next(driver, "pause") != null)
        // Stopping the host screen sends one pause; no second one arrives within 1000.
        assertNull(client.next(driver, "pause", 1000))
        assertTrue(WebSocketConnectService.inPauseState.get())
        client.send("purchase", data = """{"type":"io.weldaria.proxy.data.Payload.PurchasePayload","amount":100}""")
        // A purchase sent while paused gets no purchase reply within 1500.
        assertNull(client.next(driver, "purchase", 1500))

        hostScreen.start().resume()
        assertTrue(client.next(driver, "resume") != null)
        assertFalse(WebSocketConnectService.inPauseState.get())
        client.close()
    }

    @Test
    fun stopTakesTheServerDownAndGoesIdle() {
        startAndConnect().close()
        proxy.stopConnection()
        driver.run(500)

        assertEquals(ConnectionState.Idle, proxy.connectionState.value)
        // With the server down, the TestClient constructor's get() throws.
        assertTrue(runCatching { TestClient(port) }.isFailure)
        assertTrue("Service has been unregistered" in logs)
    }

    @Test
    fun unpairDeletesThePairingAndTellsTheListener() {
        // With no saved profile there is nothing to unpair and no callback fires.
        assertFalse(proxy.unpairConnection())
        PairingProfile.getInstance(app).saveProfile(SessionData(ConnectionType.WEB_SOCKET, "user-1", "t-1", null))

        assertTrue(proxy.unpairConnection())
        assertNull(PairingProfile.getInstance(app).profile)
        assertEquals(listOf("onDisconnected", "onUnpaired"), calls)
    }

    @Test
    fun savedPairingSurvivesARestartAndReconnects() {
        val device = MetaDataObject(platform = "Test POS", device_user = "cashier", os_version = "14")
        PairingProfile.getInstance(app).saveProfile(SessionData(ConnectionType.WEB_SOCKET, "user-1", "t-1", device))
        // Built after saving, so the new proxy finds the pairing; starting then reports
        // Reconnecting with the saved device metadata.
        proxy = newProxy()
        proxy.startConnection()
        driver.run(500)

        val state = proxy.connectionState.value as ConnectionState.Reconnecting
        assertEquals("cashier", state.metaData?.device_user)
    }
}
