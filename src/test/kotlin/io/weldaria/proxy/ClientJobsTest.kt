/*
 * Robolectric tests that run the proxy end to end over a real WebSocket on a free local port.
 * start clears the pairing profile, installs the plugin, sends activities of other apps to
 * plugin::answer, builds and starts the proxy, and only then connects a TestClient. Each test
 * sends messages through the client and checks three things: the replies it reads back, what
 * reached plugin.requests, and what the listener and status callbacks appended to calls. The last
 * four tests call ProxyCommunicationActivity and handleResult directly. They check its rule that
 * only one request may be in flight at a time.
 */
package io.weldaria.proxy

import android.app.Application
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import io.weldaria.plugin.InstallServerStub
import io.weldaria.plugin.PaymentPluginStub
import io.weldaria.proxy.connection.AppStatusCallback
import io.weldaria.proxy.connection.ConnectionStatusListener
import io.weldaria.proxy.connection.WebSocketConnectService
import io.weldaria.proxy.connection.connection_data.ConnectionState
import io.weldaria.proxy.example.AndroidDriver
import io.weldaria.proxy.hiddenApp.CommunicationService
import io.weldaria.proxy.hiddenApp.ProxyCommunicationActivity
import io.weldaria.proxy.profile.PairingProfile
import io.weldaria.proxy.utils.Environments
import java.net.ServerSocket
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClientJobsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val driver = AndroidDriver(app)
    /**
     * Opening a ServerSocket on port 0 gets a free port from the system. Closing it right away
     * leaves the port free for the proxy to bind.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val plugin = PaymentPluginStub(app, "io.weldaria.weldaria.sandbox", 3)
    /**
     * Both callback objects in start append here. No test records anything during start itself, so
     * tests can assert the exact list, for example listOf("notInstalled").
     */
    private val calls = mutableListOf<String>()
    private lateinit var proxy: WeldariaProxy
    private lateinit var client: TestClient

    @Before
    fun start() {
        PairingProfile.getInstance(app).deleteProfile()
        plugin.install()
        driver.otherActivity = plugin::answer
        proxy = WeldariaProxy.Builder().context(app).environment(Environments.SANDBOX).port(port)
            .connectionListener(object : ConnectionStatusListener {
                override fun onPaired() { calls += "onPaired" }
                override fun onConnected() {}
                override fun onDisconnected() { calls += "onDisconnected" }
                override fun onUnpaired() { calls += "onUnpaired" }
            }).build()
        WebSocketConnectService.setAppStatusCallback(object : AppStatusCallback {
            override fun unSupportedSdkVersion() { calls += "unsupported" }
            override fun onPluginNotInstalled() { calls += "notInstalled" }
            override fun onUpdateRequired() { calls += "updateRequired" }
            override fun onInvalidHealthCheck() { calls += "permissions" }
            override fun onSetupCompleted() { calls += "setupCompleted" }
        })
        // SdkApiClient reads this property in place of the environment's address, so the install
        // server calls made by these tests go to a local address.
        System.setProperty("weldaria.serverUrl", "http://127.0.0.1:9/")
        proxy.startConnection()
        driver.run(500)
        client = TestClient(port)
        driver.run(300)
    }

    @After
    fun stop() {
        // The client is closed before the proxy stops its connection.
        client.close()
        proxy.stopConnection()
        driver.run(200)
        driver.stopAll()
    }

    private fun payload(message: JSONObject) = JSONObject(message.getString("payload"))

    @Test
    fun purchaseGoesToThePluginAndItsReplyAndCardStateComeBack() {
        client.socket.sendBinary(java.nio.ByteBuffer.wrap(("""{"header":{"id":"job-7","operation":"purchase","type":"request",""" +
            """"metadata":{"platform":"Test POS","os_version":"14"}},"metaData":{"store":"7"},""" +
            """"data":{"type":"io.weldaria.proxy.data.Payload.PurchasePayload","amount":1500,"jobID":"job-7"}}""").toByteArray()), true).get()

        // The card-state event and the purchase reply may come in either order. The event is the
        // message whose header type is "event". If it arrives first, card takes the first message
        // and result takes the next one. Otherwise the second message is the card state and the
        // first is the result.
        val reply = client.next(driver, "purchase")!!
        val card = if (reply.getJSONObject("header").getString("type") == "event") reply else client.next(driver, "purchase")!!
        val result = if (card === reply) client.next(driver, "purchase")!! else reply
        assertEquals("waitingForCard", card.getString("payload"))
        assertEquals(1500, payload(result).getJSONObject("response").getLong("amount"))
        // The proxy keeps the purchase's jobID as the current job.
        assertEquals("job-7", WebSocketConnectService.currentJobID)
        // what went to the plugin: the client's message and the proxy's configuration
        val request = plugin.requests.single()
        assertTrue(request.getString("networkMessage")!!.contains("\"amount\":1500"))
        assertEquals("io.weldaria.weldaria.sandbox", request.getString("paymentPlugin"))
        assertEquals("proxy", request.getString("sdkType"))
        assertEquals("""{"store":"7"}""", request.getString("proxyMetaData"))
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty()) // the card-state service let go
    }

    @Test
    fun loginPairsAndLogoutUnpairs() {
        proxy.showConnection() // the sheet's action listener is what unpairs on logout
        // The plugin's answer derives the user token from authString, as asserted below: "0500"
        // becomes "user-0500".
        client.send("verify", id = "v-1", data = """{"type":"io.weldaria.proxy.data.Payload.VerificationPayload","authMethod":"phone","authString":"0500","otp":"1234"}""")
        assertNotNull(client.next(driver, "verify"))
        driver.run(300)

        assertEquals("user-0500", PairingProfile.getInstance(app).profile?.userToken)
        assertTrue(proxy.connectionState.value is ConnectionState.Connected)
        assertTrue(WebSocketConnectService.socketClientFlow.single().isAuthorized)
        assertTrue("onPaired" in calls)

        client.send("logout", id = "l-1", auth = """{"userToken":"user-0500","terminalToken":"terminal-1","status":null}""")
        assertNotNull(client.next(driver, "logout"))
        driver.run(300)
        assertNull(PairingProfile.getInstance(app).profile)
        // After logout the client stays in the list, but it is no longer authorized.
        assertFalse(WebSocketConnectService.socketClientFlow.single().isAuthorized)
        assertTrue(calls.containsAll(listOf("onDisconnected", "onUnpaired")))
    }

    /**
     * Sends a reconcile first so that the given id becomes the current job, then sends a cancel
     * with the same id. Returns the cancel reply, or null if none arrives.
     */
    private fun cancelReply(id: String): JSONObject? {
        client.send("reconcile", id = id, data = """{"type":"io.weldaria.proxy.data.Payload.ReconcilePayload"}""")
        assertNotNull(client.next(driver, "reconcile"))
        client.send("cancel", id = id)
        return client.next(driver, "cancel")
    }

    @Test
    fun cancelOfTheCurrentJobReachesThePluginAndOtherIdsAreIgnored() {
        val reply = cancelReply("job-9")!!
        assertEquals("job-9", reply.getJSONObject("header").getString("id"))
        assertEquals("success", payload(reply).getString("status"))
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty()) // the cancel service let go

        // A cancel whose id is not the current job's gets no reply within 1500.
        client.send("cancel", id = "other")
        assertNull(client.next(driver, "cancel", 1500))
    }

    @Test
    fun cancelThatThePluginRefusesOrCannotBindIsAFailure() {
        // If the plugin refuses, the reply's payload status is "failure".
        plugin.cancellable = false
        assertEquals("failure", payload(cancelReply("job-10")!!).getString("status"))

        // If binding the plugin's service throws, the reply carries an error of type "cancelled"
        // rather than a failure status.
        shadowOf(app).setThrowInBindService(SecurityException("the plugin's service is not exported"))
        val reply = cancelReply("job-11")!!
        assertEquals("cancelled", payload(reply).getJSONObject("error").getString("type"))
    }

    @Test
    fun missingPluginGetsTheInstallationRequirement() {
        // With the plugin gone, the reconcile is answered with an installation requirement. The
        // only callback is notInstalled, and no request reaches the plugin.
        plugin.uninstall()
        client.send("reconcile", data = """{"type":"io.weldaria.proxy.data.Payload.ReconcilePayload"}""")

        val reply = client.next(driver, "reconcile")!!
        assertEquals("installation", reply.getJSONObject("header").getJSONObject("metadata").getString("appRequirement"))
        assertEquals(listOf("notInstalled"), calls)
        assertTrue(plugin.requests.isEmpty())
    }

    @Test
    fun forcedUpdateComesAfterTheInstallCheck() {
        val server = InstallServerStub(version = 5, forceUpdate = true).start()
        System.setProperty("weldaria.serverUrl", server.url)
        // The proxy is rebuilt so that the new server URL is used. The loop then waits at most 50
        // rounds of driver.run(100) for the update flag to be set.
        proxy = WeldariaProxy.Builder().context(app).environment(Environments.SANDBOX).port(port).build()
        repeat(50) { if (!CommunicationService.installPlugin.isUpdateRequired()) driver.run(100) }
        server.stop()
        client.send("reverse", data = """{"type":"io.weldaria.proxy.data.Payload.ReversalPayload"}""")
        assertEquals("update", client.next(driver, "reverse")!!.getJSONObject("header").getJSONObject("metadata").getString("appRequirement"))

        // Once the plugin is also uninstalled, the installation requirement wins over the forced
        // update. This shows the install check runs first.
        plugin.uninstall()
        client.send("reverse", data = """{"type":"io.weldaria.proxy.data.Payload.ReversalPayload"}""")
        assertEquals("installation", client.next(driver, "reverse")!!.getJSONObject("header").getJSONObject("metadata").getString("appRequirement"))
    }

    @Test
    fun initializeRepliesDriveTheSetupMessage() {
        client.send("initialize", id = "i-1")
        assertNotNull(client.next(driver, "initialize"))
        // The first initialize completes the setup. After the plugin starts requiring permissions,
        // the second initialize ends in onInvalidHealthCheck, which is recorded as "permissions".
        plugin.permissionsRequired = true
        client.send("initialize", id = "i-2")
        assertNotNull(client.next(driver, "initialize"))

        assertEquals(listOf("setupCompleted", "permissions"), calls)
    }

    @Test
    fun unparsableMessageGetsNoReplyAndTheConnectionStays() {
        // A frame that cannot be parsed gets no reply. The ping that follows is still answered
        // with a pong carrying the same id, so the socket stays open.
        client.socket.sendBinary(java.nio.ByteBuffer.wrap("not json".toByteArray()), true).get()
        assertNull(client.next(driver, "purchase", 1000))
        client.send("ping", id = "after")
        assertEquals("after", client.next(driver, "pong")!!.getJSONObject("header").getString("id"))
    }

    @Test
    fun handleResultReadsOnlyAReply() {
        // A Bundle is read only through its "result" string. An empty Bundle, or one that holds
        // only a logout flag, gives null.
        val reply = Bundle().apply { putString("result", """{"header":{"id":"1","operation":"purchase","type":"request","metadata":null},"payload":"ok"}""") }
        assertEquals("ok", handleResult(reply)?.payload)
        assertNull(handleResult(Bundle()))
        assertNull(handleResult(Bundle().apply { putBoolean("logout", true) }))
    }

    @Test
    fun secondRequestWhileOneIsInFlightIsDropped() {
        var answered = 0
        val request = Bundle().apply { putString("paymentPlugin", plugin.packageName) }
        // The second send happens while the first is still in flight. If its callback ran,
        // answered would gain 10.
        ProxyCommunicationActivity.send(app, request) { answered++ }
        ProxyCommunicationActivity.send(app, request) { answered += 10 }
        driver.run(300)

        assertEquals(1, answered) // the plugin's result, and not again on finishing
        assertEquals(1, plugin.requests.size)
    }

    @Test
    fun pluginWithoutItsScreenEndsTheRequestWithNoResult() {
        // The plugin is uninstalled, so nothing can open its screen. The callback then gets
        // exactly one empty Bundle, and the in-flight flag is cleared.
        shadowOf(app).checkActivities(true) // a device throws when no app has the screen
        plugin.uninstall()
        val answers = mutableListOf<Bundle>()
        ProxyCommunicationActivity.send(app, Bundle().apply { putString("paymentPlugin", plugin.packageName) }) { answers += it }
        driver.run(300)

        assertTrue(answers.single().isEmpty)
        assertFalse(ProxyCommunicationActivity.ongoingRequest.get())
    }

    @Test
    fun recreatedPluginScreenWaitsForTheRequestItAlreadySent() {
        var opened = 0
        // Counts every opening of the plugin's screen and keeps that screen open.
        driver.otherActivity = { _, _ -> opened++; true } // the plugin's screen stays open
        ProxyCommunicationActivity.send(app, Bundle().apply { putString("paymentPlugin", plugin.packageName) }) {}
        driver.run(300)
        driver.activities.single().recreate() // e.g. the theme or the language changed
        driver.run(300)

        // Recreating the activity does not open the plugin's screen a second time.
        assertEquals(1, opened)
        assertTrue(ProxyCommunicationActivity.ongoingRequest.get())
        ProxyCommunicationActivity.ongoingRequest.set(false)
    }
}
