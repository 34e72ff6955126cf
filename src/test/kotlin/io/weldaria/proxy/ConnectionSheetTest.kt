/*
 * Robolectric tests of ShowActivity's connection sheet on a phone-sized screen, and on a wide
 * screen in one test. build points the install server at a local address, clears the pairing
 * profile and sends other apps' activities to the plugin. The plugin is not installed unless a
 * test installs it. Each test builds a proxy through openSheet, taps views by id and then checks
 * texts, colors, the connection state or plugin.requests. Taps and driver.run are given time so
 * that the fragments' collectors and polling loop can update the views.
 */
package io.weldaria.proxy

import android.app.Application
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.net.wifi.WifiManager
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import io.weldaria.plugin.PaymentPluginStub
import io.weldaria.proxy.connection.WebSocketConnectService
import io.weldaria.proxy.connection.connection_data.ConnectionState
import io.weldaria.proxy.connection.connection_data.ConnectionStatus
import io.weldaria.proxy.connection.connection_data.ConnectionType
import io.weldaria.proxy.connection.connection_data.SessionData
import io.weldaria.proxy.data.MetaDataObject
import io.weldaria.proxy.example.AndroidDriver
import io.weldaria.proxy.install.core.data.dto.UIPosition
import io.weldaria.proxy.profile.PairingProfile
import io.weldaria.proxy.ui.ShowActivity
import io.weldaria.proxy.utils.Environments
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ConnectionSheetTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val driver = AndroidDriver(app)
    private val port = ServerSocket(0).use { it.localPort }
    private val plugin = PaymentPluginStub(app, "io.weldaria.weldaria.sandbox", 3)
    private val device = MetaDataObject(platform = "Test POS", device_user = "cashier", os_version = "14")
    private lateinit var proxy: WeldariaProxy

    @Before
    fun build() {
        System.setProperty("weldaria.serverUrl", "http://127.0.0.1:9/")
        PairingProfile.getInstance(app).deleteProfile()
        driver.otherActivity = plugin::answer
    }

    @After
    fun stop() {
        proxy.stopConnection()
        driver.run(200)
        driver.stopAll()
    }

    /**
     * Each call builds a new proxy, which replaces the previous one, and returns the activity on
     * top.
     */
    private fun openSheet(uiPosition: UIPosition = UIPosition.DEFAULT): ShowActivity {
        proxy = WeldariaProxy.Builder().context(app).environment(Environments.SANDBOX).port(port)
            .uiPosition(uiPosition).build()
        proxy.showConnection()
        driver.run(300)
        return driver.topActivity as ShowActivity
    }

    private fun ShowActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Every tap is followed by driver.run(600) so the views can react.
     */
    private fun ShowActivity.tap(id: Int) = findViewById<View>(id).performClick().also { driver.run(600) }

    @Test
    fun startScreenConnectStartsTheServerAndShowsAddressAndPort() {
        val sheet = openSheet()
        assertTrue(sheet.findViewById<View>(R.id.connect_btn).isShown)

        sheet.tap(R.id.connect_btn)
        val state = proxy.connectionState.value as ConnectionState.Connecting
        // The expected address is cut out of the connecting data's toString. This relies on
        // hostIpv4Address being followed by a comma there.
        assertEquals(state.connectingData.toString().substringAfter("hostIpv4Address=").substringBefore(","), sheet.text(R.id.ip_address_value))
        assertEquals("$port", sheet.text(R.id.port_value))
    }

    @Test
    fun connectingScreenListsClientsShowsSetupAndCancelStops() {
        val sheet = openSheet()
        sheet.tap(R.id.connect_btn)
        // ConnectingFragment shows the progress bar while no client is listed.
        assertTrue(sheet.findViewById<View>(R.id.progress_bar).isShown)
        val client = TestClient(port)
        // The plugin is not installed here, so the reconcile triggers onPluginNotInstalled.
        // ConnectingFragment's callback then shows that message and the setup button.
        client.send("reconcile", data = """{"type":"io.weldaria.proxy.data.Payload.ReconcilePayload"}""")
        client.next(driver, "reconcile")
        driver.run(500)

        val rows = sheet.findViewById<RecyclerView>(R.id.rv_connected_clients)
        assertEquals(1, rows.childCount)
        assertEquals("Test POS", rows.getChildAt(0).findViewById<TextView>(R.id.platform).text)
        assertEquals(app.getString(R.string.payment_plugin_not_installed_msg), sheet.text(R.id.setup_info_textview))
        assertTrue(sheet.findViewById<View>(R.id.setup_btn).isShown)

        // Cancel stops the server of the connecting type and returns the state to Idle.
        sheet.tap(R.id.cancel_btn)
        assertEquals(ConnectionState.Idle, proxy.connectionState.value)
        client.close()
    }

    @Test
    fun connectingScreenShowsTheCurrentSessionAndClearSessionLogsOut() {
        plugin.install()
        val sheet = openSheet()
        sheet.tap(R.id.connect_btn)
        // The profile is saved after connecting. ConnectingFragment's polling loop then sees it
        // and shows its user token, because no setup message is pending.
        PairingProfile.getInstance(app).saveProfile(SessionData(ConnectionType.WEB_SOCKET, "user-9", "t-9", device))
        driver.run(500)

        assertEquals("user-9", sheet.text(R.id.session_id_textview))
        // Clear session sends a LOGOUT built from the saved profile's tokens. No client is
        // connected in this test, so the message carries no client metadata, but it still reaches
        // the plugin with "user-9" as loginSessionUuid.
        sheet.tap(R.id.clear_session_btn)
        driver.run(500)
        val logout = plugin.requests.single()
        assertTrue(logout.getString("networkMessage")!!.contains("\"operation\":\"logout\""))
        assertEquals("user-9", logout.getString("loginSessionUuid"))
    }

    @Test
    fun clientRowsAreStyledByStatusAndAuthorization() {
        val sheet = openSheet()
        sheet.tap(R.id.connect_btn)
        val client = TestClient(port)
        driver.run(800)
        val row = { sheet.findViewById<RecyclerView>(R.id.rv_connected_clients).getChildAt(0) }
        val status = { row().findViewById<TextView>(R.id.client_status_textview) }
        val socketClient = WebSocketConnectService.socketClientFlow.single()

        // A new client's status is drawn in blue. NOT_HEALTHY changes it to orange, and CONNECTED
        // with true changes it to white.
        assertEquals(ContextCompat.getColor(app, R.color.blue), status().currentTextColor)
        socketClient.changeStatus(ConnectionStatus.NOT_HEALTHY, null, null, 2)
        driver.run(300)
        assertEquals(app.getString(R.string.not_healthy), status().text)
        assertEquals(ContextCompat.getColor(app, R.color.orange), status().currentTextColor)
        socketClient.changeStatus(ConnectionStatus.CONNECTED, true)
        driver.run(300)
        assertEquals(app.getString(R.string.connected), status().text)
        assertEquals(ContextCompat.getColor(app, R.color.white), status().currentTextColor)
        client.close()
    }

    @Test
    fun sessionScreenShowsTheDeviceForgetsAndShutsDown() {
        plugin.install()
        val sheet = openSheet()
        sheet.tap(R.id.connect_btn)
        val client = TestClient(port)
        // A verify pairs the client, which moves the sheet to the session screen.
        client.send("verify", id = "v-1", data = """{"type":"io.weldaria.proxy.data.Payload.VerificationPayload","authMethod":"phone","authString":"0500","otp":"1"}""")
        client.next(driver, "verify")
        driver.run(500)

        assertEquals("cashier", sheet.text(R.id.device_user))
        assertEquals("Test POS", sheet.text(R.id.platform))
        // ConnectedFragment reads the port from the WebSocket connecting data.
        assertEquals("$port", sheet.text(R.id.port_value))
        // Forget unpairs WEB_SOCKET, and the pairing profile is cleared.
        sheet.tap(R.id.forget_device_btn)
        assertNull(PairingProfile.getInstance(app).profile)

        // The profile is saved again and the state is set to Connected by hand so that the session
        // screen is back. Shut down then stops the WebSocket server, and the state becomes Idle.
        PairingProfile.getInstance(app).saveProfile(SessionData(ConnectionType.WEB_SOCKET, "u", null, device))
        proxy.connectionState.value = ConnectionState.Connected("u", ConnectionType.WEB_SOCKET, device)
        driver.run(300)
        sheet.tap(R.id.shut_down_btn)
        assertEquals(ConnectionState.Idle, proxy.connectionState.value)
        client.close()
    }

    @Test
    fun reconnectingScreenShowsTheDeviceAndForgets() {
        // The profile is saved before the sheet opens, so starting the connection shows the saved
        // device on the reconnecting screen.
        PairingProfile.getInstance(app).saveProfile(SessionData(ConnectionType.WEB_SOCKET, "u", null, device))
        val sheet = openSheet()
        proxy.startConnection()
        driver.run(600)

        assertEquals("cashier", sheet.text(R.id.device_user))
        assertEquals("14", sheet.text(R.id.os_version))
        sheet.tap(R.id.forget_device_btn)
        assertNull(PairingProfile.getInstance(app).profile)
    }

    @Test
    fun failedScreenShowsTheErrorAndTryAgainStarts() {
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Turning wifi off makes Connect fail with the message asking to enable wifi or mobile
        // data. Try again, once wifi is back on, reaches Connecting.
        wifi.isWifiEnabled = false
        val sheet = openSheet()
        sheet.tap(R.id.connect_btn)
        assertEquals(app.getString(R.string.enable_wifi_or_enable_mobile_data), sheet.text(R.id.error_text))

        wifi.isWifiEnabled = true
        sheet.tap(R.id.try_again_btn)
        assertTrue(proxy.connectionState.value is ConnectionState.Connecting)
    }

    @Test
    fun draggedDownTheSheetCloses() {
        val sheet = openSheet()
        // Hiding the bottom sheet finishes the activity.
        com.google.android.material.bottomsheet.BottomSheetBehavior.from(sheet.findViewById<View>(R.id.bottom_container)).state =
            com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
        driver.run(600)
        assertTrue(sheet.isFinishing || sheet.isDestroyed)
    }

    @Test
    @Config(qualifiers = "w900dp-h600dp")
    fun wideScreenPlacesAndRoundsTheSheetByUiPosition() {
        val sheet = openSheet(UIPosition.TOP_RIGHT)

        // TOP_RIGHT places the sheet at the right and top. Its background comes from
        // round_corners_left and is not a plain color.
        assertEquals(Gravity.RIGHT or Gravity.TOP, sheet.findViewById<LinearLayout>(R.id.bottom_container).gravity)
        val background = sheet.findViewById<View>(R.id.main_layout).background
        assertEquals(
            shadowOf(ContextCompat.getDrawable(app, R.drawable.round_corners_left)).createdFromResId,
            shadowOf(background).createdFromResId
        )
        assertTrue(background !is ColorDrawable)
    }
}
