/*
 * Checks WeldariaProxy's public entry points under Robolectric: showConnection starts
 * ShowActivity, a builder locale reaches the install screen's listener, and building without an
 * environment throws.
 */
package io.weldaria.proxy

import android.app.Application
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import io.weldaria.proxy.hiddenApp.CommunicationService
import io.weldaria.proxy.install.ui.WeldariaInstallActivity
import io.weldaria.proxy.ui.ShowActivity
import io.weldaria.proxy.utils.Environments
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WeldariaProxyTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun showConnectionOpensTheStartScreen() {
        val proxy = WeldariaProxy.Builder().context(app).environment(Environments.SANDBOX).build()
        proxy.showConnection()

        // The started intent is read from the shadow and launched by hand, since Robolectric only
        // records started activities.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ShowActivity::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(ShowActivity::class.java, intent).setup().get()
        // Runs posted main-looper work so the views are in place.
        ShadowLooper.idleMainLooper()

        assertNotNull(activity.findViewById(R.id.connect_btn))
        assertEquals("0.0.3", activity.findViewById<TextView>(R.id.version).text)
    }

    @Test
    fun localeReachesTheInstallScreen() {
        WeldariaProxy.Builder().context(app).environment(Environments.SANDBOX).locale(Locale("ar")).build()
        // install() is launched and not awaited; the 500 sleep gives it time to set the activity's
        // listener before the check.
        CoroutineScope(Dispatchers.IO).launch { CommunicationService.installPlugin.install() }
        Thread.sleep(500)

        assertEquals(Locale("ar"), WeldariaInstallActivity.listener?.locale)
    }

    @Test
    fun buildWithoutEnvironmentThrows() {
        // Any Throwable is accepted; the test pins down only the message.
        val error = assertThrows(Throwable::class.java) { WeldariaProxy.Builder().context(app).build() }
        assertEquals("_environment can not be null", error.message)
    }
}
