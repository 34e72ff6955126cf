/*
 * Exercises the plugin install sheet under Robolectric, along with the error mapping, URL cache
 * and URL check behind it. openInstallSheet starts an InstallServerStub on a free loopback port
 * and points the weldaria.serverUrl property at it. It then builds WeldariaProxy and runs
 * CommunicationService.installPlugin.install() off the test thread. Tests read texts and click
 * views on the top WeldariaInstallActivity, letting the driver run after each click. The plugin is
 * put into the package manager when the driver reports an install, and isInstallRequired reads
 * that afterwards.
 */
package io.weldaria.proxy

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import io.weldaria.plugin.InstallServerStub
import io.weldaria.plugin.PaymentPluginStub
import io.weldaria.proxy.example.AndroidDriver
import io.weldaria.proxy.hiddenApp.CommunicationService
import io.weldaria.proxy.install.core.data.dto.NiceErrors
import io.weldaria.proxy.install.core.data.dto.ResponseInstallUrlDto
import io.weldaria.proxy.install.core.data.remote.ApiResponse
import io.weldaria.proxy.install.core.data.remote.ServiceApi
import io.weldaria.proxy.install.core.data.remote.resolveError
import io.weldaria.proxy.install.core.utils.UrlManager
import io.weldaria.proxy.install.core.utils.isValidUrl
import io.weldaria.proxy.install.ui.WeldariaInstallActivity
import io.weldaria.proxy.utils.Environments
import java.io.IOException
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class InstallTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val driver = AndroidDriver(app)
    /**
     * The plugin sits at versionCode 3, so the sheet's default server version of 4 counts as
     * newer.
     */
    private val plugin = PaymentPluginStub(app, "io.weldaria.weldaria.sandbox", 3)
    /**
     * Set by openInstallSheet and null in tests that never open the sheet, which is why stop()
     * uses a safe call.
     */
    private var server: InstallServerStub? = null

    init {
        // The driver's otherActivity hook goes to plugin.answer. It replies to the plugin intent
        // for its own package while installed and returns false for anything else.
        driver.otherActivity = plugin::answer
        // When the driver reports a finished install, the plugin is put into Robolectric's package
        // manager, so isInstallRequired then reads false.
        driver.onInstalled = { plugin.install() }
    }

    @After
    fun stop() {
        server?.stop()
        driver.stopAll()
    }

    /** Builds the proxy against the install server and opens the install sheet as the setup button does. */
    private fun openInstallSheet(serverUp: Boolean = true, version: Long = 4, apkSize: Int = 64 * 1024) = run {
        // ServerSocket(0) finds a free port and frees it at once. Passing that number in lets url
        // be read before the server starts, and lets a later start() bind the same port.
        server = InstallServerStub(version = version, apk = ByteArray(apkSize), port = ServerSocket(0).use { it.localPort })
        if (serverUp) server!!.start()
        // Set before the proxy is built, so the library's requests go to this server.
        System.setProperty("weldaria.serverUrl", server!!.url)
        WeldariaProxy.Builder().context(app).environment(Environments.SANDBOX).build()
        driver.run(1000)
        // install() runs on the IO dispatcher so the test thread stays free to drive the UI. The
        // Deferred carries its Boolean result, awaited at the end of a flow.
        val result = CoroutineScope(Dispatchers.IO).async { CommunicationService.installPlugin.install() }
        driver.run(500)
        result
    }

    private fun screen() = driver.topActivity as WeldariaInstallActivity
    private fun text(id: Int) = screen().findViewById<TextView>(id).text.toString()
    /**
     * Clicks, then lets the driver run for ms so the click's work lands before the next assertion;
     * returns the click result.
     */
    private fun tap(id: Int, ms: Long = 800) = screen().findViewById<View>(id).performClick().also { driver.run(ms) }

    @Test
    fun installFromMissingThroughPermissionDownloadAndInstaller() {
        val installed = openInstallSheet()
        assertEquals(app.getString(R.string.permission_title), text(R.id.title_tv))
        tap(R.id.allow_btn)
        assertEquals("payment-plugin.apk", text(R.id.payment_plugin_tv))
        assertEquals(app.getString(R.string.version, "4"), text(R.id.version_state_tv))
        assertEquals(app.getString(R.string.install), text(R.id.action_btn))

        tap(R.id.action_btn, 3000)
        assertEquals(app.getString(R.string.completed), text(R.id.title_textview))
        tap(R.id.action_btn)
        assertTrue(runBlocking { installed.await() })
        assertFalse(CommunicationService.installPlugin.isInstallRequired())
    }

    @Test
    fun serverDownShowsTheNetworkErrorCardAndRetryTriesAgain() {
        // The port is known but nothing listens, so the first request fails and the network error
        // card is shown.
        openInstallSheet(serverUp = false)
        tap(R.id.allow_btn)

        val error = NiceErrors.NETWORK_ERROR.messageError
        assertEquals(app.getString(R.string.failed), text(R.id.title_textview))
        assertEquals(error.error.english, text(R.id.error_text))
        assertEquals("${error.code}", text(R.id.code_textview))
        assertEquals(error.source.english, text(R.id.source_textview))
        assertEquals(error.solution.english, text(R.id.solution_textview))

        // Starting the server now on the reserved port lets the retry reach it and move on to
        // install.
        server!!.start()
        tap(R.id.action_btn, 2000)
        assertEquals(app.getString(R.string.install), text(R.id.title_textview))
    }

    @Test
    fun installerFailureShowsItsCard() {
        // Set before opening, so the driver's installer reports failure for this flow.
        driver.installSucceeds = false
        openInstallSheet()
        tap(R.id.allow_btn)
        tap(R.id.action_btn, 3000)

        assertEquals("${NiceErrors.SDK_MARKETPLACE_STORE_FAILED.messageError.code}", text(R.id.code_textview))
        assertTrue(CommunicationService.installPlugin.isInstallRequired())
    }

    @Test
    fun failedDownloadShowsItsCardAndProgressStops() {
        openInstallSheet()
        tap(R.id.allow_btn)
        server!!.stop() // the address is known; the file can no longer be fetched
        tap(R.id.action_btn, 2000)

        assertEquals("${NiceErrors.SDK_DOWNLOAD_FAILED.messageError.code}", text(R.id.code_textview))
        driver.run(500)
        assertEquals(app.getString(R.string.failed), text(R.id.title_textview))
    }

    @Test
    fun cancelDuringTheDownloadStopsItAndClosesTheSheet() {
        // A 2 MiB file keeps the download going past the 300 run after the tap, so cancel lands
        // mid-download.
        val installed = openInstallSheet(apkSize = 2 * 1024 * 1024)
        tap(R.id.allow_btn)
        tap(R.id.action_btn, 300)
        assertEquals(app.getString(R.string.downloading), text(R.id.title_textview))

        tap(R.id.cancel_button_btn, 500)
        assertFalse(runBlocking { installed.await() })
        driver.run(1500)
        assertTrue(CommunicationService.installPlugin.isInstallRequired())
    }

    @Test
    fun newerServerVersionThanInstalledShowsUpdate() {
        // versionCode 3 is installed before the sheet opens and the server offers 5, so the sheet
        // shows update.
        plugin.install()
        openInstallSheet(version = 5)
        tap(R.id.allow_btn)

        assertEquals(app.getString(R.string.update), text(R.id.title_textview))
        assertEquals(app.getString(R.string.update_message), text(R.id.message))
        assertTrue(CommunicationService.installPlugin.isUpdateNeeded)
    }

    @Test
    fun resolveErrorMapsEachFailure() {
        val message = { e: Throwable -> e.resolveError().requestException.serverErrorMessage }
        assertEquals(NiceErrors.NETWORK_ERROR.messageError, message(IOException()))
        assertEquals(NiceErrors.PARSING_RESPONSE_FAILED.messageError, message(SerializationException("bad")))
        assertEquals(NiceErrors.UNEXPECTED_ERROR.messageError, message(IllegalStateException()))
        // An HTTP error whose body is not the error JSON maps to PARSING_ERROR_MSG_FAILED.
        val unparsable = HttpException(Response.error<Any>(500, "oops".toResponseBody()))
        assertEquals(NiceErrors.PARSING_ERROR_MSG_FAILED.messageError, message(unparsable))
        val serverSays = HttpException(Response.error<Any>(400, """{"code_text":"blocked","code":7,"error":{"english":"Blocked"},
            "solution":{},"level":"LOW","source":{"arabic":"s","english":"Server","color":"#000000"}}""".toResponseBody()))
        assertEquals("Blocked", message(serverSays).error.english)
    }

    @Test
    fun urlManagerAsksTheServerOncePerHour() {
        var calls = 0
        val api = object : ServiceApi {
            // calls++ is a post-increment: the first call returns version 7 and leaves calls at 1,
            // so a second call would return 8.
            override suspend fun getInstallUrl() = ResponseInstallUrlDto("p.apk", false, "26", "http://h/p.apk", 7L + calls++)
        }
        val preferences = app.getSharedPreferences("test", 0)
        val manager = UrlManager(preferences, api)

        assertEquals(7L, runBlocking { manager.getInstallUrl() }?.version)
        assertEquals(7L, runBlocking { manager.getInstallUrl() }?.version)
        assertEquals(1, calls)
        assertTrue(manager.response.value is ApiResponse.Success)
        // Backdating the saved time by 61 minutes puts it past the hour, so the next call asks the
        // api again and gets 7 + 1 = 8.
        preferences.edit().putLong("install_url_save_time", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(61)).apply()
        assertEquals(8L, runBlocking { manager.getInstallUrl() }?.version)
    }

    @Test
    fun isValidUrlTakesOnlyHttpAndHttps() {
        assertTrue(isValidUrl("https://host/p.apk"))
        assertTrue(isValidUrl("http://host/p.apk"))
        // Any other scheme, or a bare name with no scheme, is rejected.
        assertFalse(isValidUrl("ftp://host/p.apk"))
        assertFalse(isValidUrl("p.apk"))
    }
}
