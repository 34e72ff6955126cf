package io.weldaria.proxy

import android.content.Context
import android.os.Process
import android.os.SystemClock
import com.posthog.PostHog
import com.posthog.android.PostHogAndroid
import com.posthog.android.PostHogAndroidConfig

object Tracker {

    fun initialize(context: Context) {
        // The system property "posthog.host" points analytics elsewhere (the tests and the example
        // host point it at this machine).
        val posthogHost = System.getProperty("posthog.host") ?: BuildConfig.POSTHOG_HOST
        val config = PostHogAndroidConfig(
            apiKey = BuildConfig.POSTHOG_API_KEY,
            host = posthogHost,
        )
        PostHogAndroid.setup(context, config)
    }

    /**
     * @param event: Event value
     * @param setMappedData: set Mapped Data value
     */
    fun event(event: String, setMappedData: Map<String, String>? = null) {
        // This is milliseconds since this process started. For example, an uptime of 50000 minus a
        // start of 42000 gives "8000".
        val mappedData: MutableMap<String, String> = mutableMapOf("application_uptime" to (SystemClock.uptimeMillis() - Process.getStartUptimeMillis()).toString())
        // Caller entries are merged afterwards, so a caller-supplied application_uptime replaces
        // the computed one.
        if (setMappedData != null) {
            mappedData.putAll(setMappedData)
        }
        // The data is sent as user properties, not event properties.
        PostHog.capture(event, userProperties = mappedData)
    }

    /**
     * @param screenTitle: screen Title value
     * @param setMappedData: set Mapped Data value
     */
    fun screen(screenTitle: String, setMappedData: Map<String, String>? = null) {
        val mappedData: MutableMap<String, String> = mutableMapOf("application_uptime" to (SystemClock.uptimeMillis() - Process.getStartUptimeMillis()).toString())
        if (setMappedData != null) {
            mappedData.putAll(setMappedData)
        }
        PostHog.screen(screenTitle, mappedData)
    }

}
