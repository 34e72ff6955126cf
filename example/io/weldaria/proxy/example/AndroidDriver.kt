package io.weldaria.proxy.example

import android.app.Activity
import android.app.Application
import android.app.Service
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInstaller
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import io.weldaria.proxy.connection.WebSocketConnectService
import io.weldaria.proxy.hiddenApp.ProxyCommunicationActivity
import io.weldaria.proxy.install.ui.WeldariaInstallActivity
import io.weldaria.proxy.ui.ShowActivity
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlin.concurrent.thread
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowPackageInstaller

/**
 * Plays Android's part for the library under Robolectric, which only records startService and
 * startActivity: it creates the services and activities the library starts, hands each its
 * intents, and runs the main looper in step with real time so coroutines and delayed work go on.
 * It also plays the device's settings screen (allowing installs from this app), download manager
 * and package installer.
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
        // installing from this app is not allowed until the person allows it in the settings
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        // a device calls onServiceDisconnected when a bound service's process dies, not on unbind
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
    }

    /** Activities of other apps (the payment plugin) that the library starts; true when handled. */
    var otherActivity: (Intent, Activity?) -> Boolean = { _, _ -> false }

    /** The package installer's answer to a committed session, and what a success installs. */
    var installSucceeds = true
    var onInstalled: () -> Unit = {}
    private val downloads = mutableSetOf<Long>()
    private val committedSessions = mutableSetOf<Int>()

    val topActivity: Activity?
        get() = activities.lastOrNull { !it.get().isFinishing }?.get()

    fun step() {
        val now = System.nanoTime()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - lastStep))
        lastStep = now
        while (true) deliverService(shadowOf(app).nextStartedService ?: break)
        while (true) launch(shadowOf(app).nextStartedActivity ?: break)
        serveDownloads()
        answerInstallSessions()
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
                if (intent.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES) {
                    // the settings screen, where the person allows installing from this app
                    shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
                    println("[settings] installing apps from ${intent.data?.schemeSpecificPart} allowed")
                } else if (!otherActivity(intent, topActivity)) println("(an activity nobody here answers: $intent)")
                return
            }
        }
        activities += Robolectric.buildActivity(activityClass, intent).setup()
    }

    /** The download manager: fetches each enqueued address into its file, then reports it complete. */
    private fun serveDownloads() {
        val manager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val shadow = shadowOf(manager)
        val ids = manager.query(DownloadManager.Query()).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) else null }.toList()
        }
        for (id in ids) {
            val request = shadow.getRequest(id) ?: continue
            if (!downloads.add(id)) continue
            val state = shadowOf(request)
            thread(isDaemon = true) {
                state.status = runCatching {
                    state.status = DownloadManager.STATUS_RUNNING
                    val connection = URL(state.uri.toString()).openConnection() as HttpURLConnection
                    state.totalSize = connection.contentLengthLong
                    connection.inputStream.use { input ->
                        File(state.destination.path!!).also { it.parentFile?.mkdirs() }.outputStream().use { output ->
                            val buffer = ByteArray(4096)
                            while (shadow.getRequest(id) != null) {
                                val read = input.read(buffer).takeIf { it >= 0 } ?: break
                                output.write(buffer, 0, read)
                                state.bytesSoFar += read
                                Thread.sleep(20)
                            }
                        }
                    }
                    if (shadow.getRequest(id) == null) File(state.destination.path!!).delete()
                    DownloadManager.STATUS_SUCCESSFUL
                }.getOrDefault(DownloadManager.STATUS_FAILED)
                Handler(Looper.getMainLooper()).post {
                    if (shadow.getRequest(id) != null) app.sendBroadcast(
                        Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)
                    )
                }
            }
        }
    }

    /** The package installer: answers each committed session to the status receiver it was given. */
    private fun answerInstallSessions() {
        val installer = app.packageManager.packageInstaller
        for (info in installer.allSessions) {
            val session = installer.openSession(info.sessionId)
            val receiver = Shadow.extract<ShadowPackageInstaller.ShadowSession>(session).let { shadow ->
                ShadowPackageInstaller.ShadowSession::class.java.getDeclaredField("statusReceiver")
                    .also { it.isAccessible = true }.get(shadow) as IntentSender?
            } ?: continue
            if (!committedSessions.add(info.sessionId)) continue
            if (installSucceeds) onInstalled()
            receiver.sendIntent(
                app, 0, Intent().putExtra(
                    PackageInstaller.EXTRA_STATUS,
                    if (installSucceeds) PackageInstaller.STATUS_SUCCESS else PackageInstaller.STATUS_FAILURE
                ).putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, if (installSucceeds) "" else "INSTALL_FAILED_INVALID_APK"),
                null, null
            )
        }
    }

    fun stopAll() {
        activities.forEach { runCatching { it.pause().stop().destroy() } }
        activities.clear()
        service?.let { runCatching { it.onDestroy() } }
    }
}
