/*
 * Runs one Robolectric test as an interactive console session. main runs ExampleHost under JUnit
 * and exits with its result. session sets up the payment plugin and install server stubs from
 * system properties, then builds the proxy. It loops: each turn steps the AndroidDriver, prints
 * the connection state when it changes, and takes at most one command line queued by a reader
 * thread. tap and screen act on the driver's top activity.
 */
package io.weldaria.proxy.example

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.wifi.WifiManager
import android.view.View
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import io.weldaria.plugin.InstallServerStub
import io.weldaria.plugin.PaymentPluginStub
import io.weldaria.proxy.WeldariaProxy
import io.weldaria.proxy.connection.ConnectionStatusListener
import io.weldaria.proxy.utils.Environments
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import timber.log.Timber

/**
 * The example host: plays the host app and Android for the library, under Robolectric. It builds
 * the proxy with WeldariaProxy.Builder and acts on lines read from standard input (see README).
 * Settings, as system properties: port (8080), network (on | off), plugin (installed | missing),
 * pluginVersion (3), permissions (granted | required), serverVersion (3), forceUpdate (false),
 * server (up | down), installer (succeeds | fails).
 */
fun main() {
    // JUnit runs the class under RobolectricTestRunner, which supplies the Android environment;
    // the exit code is 0 only when every test passed.
    val result = JUnitCore.runClasses(ExampleHost::class.java)
    result.failures.forEach { println(it.trace) }
    System.exit(if (result.wasSuccessful()) 0 else 1)
}

/**
 * The qualifiers give the simulated screen a size in dp, so activities lay out with real
 * dimensions that screen can draw.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class ExampleHost {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The driver is built with the test instance, so its init sets the device id and the install
     * permission before the proxy exists.
     */
    private val driver = AndroidDriver(app)

    @Test
    fun session() {
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                // Only log messages containing "register" are printed, with newlines removed so
                // each stays on one console line.
                if ("register" in message) println("[proxy] ${message.replace("\n", "")}")
            }
        })
        if (System.getProperty("network") == "off") {
            (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled = false
        }
        val plugin = PaymentPluginStub(app, "io.weldaria.weldaria.sandbox", java.lang.Long.getLong("pluginVersion", 3))
        plugin.permissionsRequired = System.getProperty("permissions") == "required"
        if (System.getProperty("plugin") != "missing") plugin.install()
        driver.otherActivity = plugin::answer
        driver.onInstalled = { plugin.install() }
        driver.installSucceeds = System.getProperty("installer") != "fails"
        val server = InstallServerStub(java.lang.Long.getLong("serverVersion", 3), System.getProperty("forceUpdate") == "true")
        val serverUp = System.getProperty("server") != "down"
        if (serverUp) server.start()
        // With the server down, the proxy is pointed at a loopback address where the stub server
        // is not running.
        System.setProperty("weldaria.serverUrl", if (serverUp) server.url else "http://127.0.0.1:9/")
        // Runs the androidx.startup initializers, such as ProcessLifecycleOwner's, before the
        // proxy is built.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "io.weldaria.proxy.androidx-startup")
        // The host app's own screen, so the process lifecycle has an activity to follow.
        val hostScreen = Robolectric.buildActivity(Activity::class.java).setup()
        val proxy = WeldariaProxy.Builder()
            .context(app)
            .environment(Environments.SANDBOX)
            .port(Integer.getInteger("port", 8080))
            .deviceName(System.getProperty("deviceName", "Example host"))
            .connectionListener(object : ConnectionStatusListener {
                override fun onPaired() = println("[listener] onPaired")
                override fun onConnected() = println("[listener] onConnected")
                override fun onDisconnected() = println("[listener] onDisconnected")
                override fun onUnpaired() = println("[listener] onUnpaired")
            })
            .build()

        val lines = LinkedBlockingQueue<String>()
        // Standard input is read on a daemon thread so the main loop keeps stepping while nothing
        // is typed; end of input queues "quit", which ends the session.
        thread(isDaemon = true) {
            generateSequence(::readLine).forEach { lines.put(it) }
            lines.put("quit")
        }
        var shownState: Any? = null
        println("ready: start, stop, unpair, show, background, foreground, tap ID, screen FILE, wait MS, quit")
        while (true) {
            driver.step()
            if (proxy.connectionState.value != shownState) {
                shownState = proxy.connectionState.value
                // A toString containing '@' is the default object form, so the class's simple name
                // is printed instead.
                println("[state] " + shownState.toString().let { if ('@' in it) shownState!!.javaClass.simpleName else it })
            }
            // The poll waits up to 10 ms; with no line, continue returns to step and skips the 300
            // ms run below.
            val line = lines.poll(10, TimeUnit.MILLISECONDS)?.trim() ?: continue
            // For "tap ok" the argument is "ok"; a line without a space gets an empty argument.
            val argument = line.substringAfter(' ', "")
            when (line.substringBefore(' ')) {
                "start" -> proxy.startConnection()
                "stop" -> proxy.stopConnection()
                "unpair" -> println("[unpair] ${proxy.unpairConnection()}")
                "show" -> proxy.showConnection()
                "background" -> hostScreen.pause().stop()
                "foreground" -> hostScreen.start().resume()
                "tap" -> tap(argument)
                "screen" -> screen(argument)
                "wait" -> driver.run(argument.toLong())
                "quit" -> break
                "" -> {}
                else -> println("unknown command: $line")
            }
            // Every command is followed by 300 ms of running, so its effects are printed before
            // the next line is read.
            driver.run(300)
        }
        // The proxy is stopped and the driver run first, so the service handles the stop before
        // stopAll destroys it.
        proxy.stopConnection()
        driver.run(300)
        driver.stopAll()
    }

    private fun tap(name: String) {
        val activity = driver.topActivity ?: return println("no screen is open")
        // getIdentifier returns 0 when no id resource has this name.
        val id = activity.resources.getIdentifier(name, "id", activity.packageName)
        val view = activity.window.decorView.findViewById<View>(id)
        // isShown also checks the view's ancestors, so a view inside a hidden layout is not
        // tapped.
        if (view == null || !view.isShown) return println("no view $name on the screen")
        view.performClick()
        println("tapped $name")
    }

    private fun screen(file: String) {
        val activity = driver.topActivity ?: return println("no screen is open")
        val root = activity.window.decorView
        // Both sides are raised to at least 1 because createBitmap rejects a zero width or height,
        // as on a view not yet laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        // The grey fill makes transparent areas visible in the saved image.
        bitmap.eraseColor(0xFF808080.toInt())
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value 100 has no effect.
        File(file).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${activity.javaClass.simpleName} to $file")
    }

}
