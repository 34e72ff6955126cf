package io.weldaria.proxy.example

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import io.weldaria.proxy.connection.WebSocketConnectService
import io.weldaria.proxy.hiddenApp.ProxyCommunicationActivity
import io.weldaria.proxy.install.ui.WeldariaInstallActivity
import io.weldaria.proxy.ui.ShowActivity
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Plays Android's part for the library under Robolectric, which only records startService and
 * startActivity: it creates the services and activities the library starts, hands each its
 * intents, and runs the main looper in step with real time so coroutines and delayed work go on.
 */
class AndroidDriver(private val app: Application) {
    var service: WebSocketConnectService? = null
        private set
    val activities = mutableListOf<ActivityController<out Activity>>()
    private var startId = 0
    private var lastStep = System.nanoTime()

    init {
        // a device always has an id; Robolectric's starts without one
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5e1f00d0c0ffee42")
    }

    /** Activities of other apps (the payment plugin) that the library starts; true when handled. */
    var otherActivity: (Intent, Activity?) -> Boolean = { _, _ -> false }

    val topActivity: Activity?
        get() = activities.lastOrNull { !it.get().isFinishing }?.get()

    fun step() {
        val now = System.nanoTime()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - lastStep))
        lastStep = now
        while (true) deliverService(shadowOf(app).nextStartedService ?: break)
        while (true) launch(shadowOf(app).nextStartedActivity ?: break)
        activities.filter { it.get().isFinishing }.forEach {
            it.pause().stop().destroy()
            activities.remove(it)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Steps for the given time, as a device keeps running while nothing is typed. */
    fun run(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            step()
            Thread.sleep(10)
        }
        step()
    }

    private fun deliverService(intent: Intent) {
        val running = service ?: Robolectric.buildService(WebSocketConnectService::class.java, intent)
            .create().get().also { service = it }
        running.onStartCommand(intent, 0, ++startId)
        if (shadowOf(running as Service).isStoppedBySelf) {
            running.onDestroy()
            service = null
        }
    }

    private fun launch(intent: Intent) {
        val activityClass = when (intent.component?.className) {
            ShowActivity::class.java.name -> ShowActivity::class.java
            WeldariaInstallActivity::class.java.name -> WeldariaInstallActivity::class.java
            ProxyCommunicationActivity::class.java.name -> ProxyCommunicationActivity::class.java
            else -> {
                if (!otherActivity(intent, topActivity)) println("(an activity nobody here answers: $intent)")
                return
            }
        }
        activities += Robolectric.buildActivity(activityClass, intent).setup()
    }

    fun stopAll() {
        activities.forEach { runCatching { it.pause().stop().destroy() } }
        activities.clear()
        service?.let { runCatching { it.onDestroy() } }
    }
}
