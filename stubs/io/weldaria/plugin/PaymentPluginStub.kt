/*
 * STAND-IN for the separate payment plugin app (a payment service, not rebuilt here). It answers
 * what the library asks of the plugin, from the request it is given: the activity intent
 * "weldaria.payment.plugin.v1" and the bound services "pluginService" (cancel) and
 * "transactionCardService" (card state). No card is read and no money moves: each reply is built
 * from the request (operation, id, job id, amount).
 */
package io.weldaria.plugin

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

class PaymentPluginStub(private val app: Application, val packageName: String, val versionCode: Long) {
    /** Whether an initialize request is answered with "permissions required" (a device setting). */
    var permissionsRequired = false
    /** Whether the running job can still be cancelled (false once the card has been read). */
    var cancellable = true
    val requests = mutableListOf<Bundle>()
    private var installed = false

    init {
        // Robolectric hands a null binder to a bind that nothing serves, where a device binds
        // nothing: the services are always bound here, and answer only while installed.
        bind("pluginService") { request ->
            Bundle().apply {
                putBoolean("cancelStatus", cancellable && request.getBoolean("cancelTransaction"))
                putBoolean("cancelWithReverseStatus", request.getBoolean("cancelTransactionWithReverse"))
            }
        }
        bind("transactionCardService") { Bundle().apply { putString("cardStatus", "waitingForCard") } }
    }

    /** Installs the plugin into Robolectric's package manager. */
    fun install() {
        shadowOf(app.packageManager).installPackage(PackageInfo().also {
            it.packageName = packageName
            it.longVersionCode = versionCode
            it.versionName = "$versionCode"
            it.applicationInfo = ApplicationInfo().also { info -> info.packageName = packageName }
        })
        installed = true
    }

    fun uninstall() {
        shadowOf(app.packageManager).removePackage(packageName)
        installed = false
    }

    private fun bind(action: String, reply: (Bundle) -> Bundle) {
        val handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (installed) msg.replyTo.send(Message.obtain(null, 0).apply { data = reply(msg.data ?: Bundle()) })
            }
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(action).setPackage(packageName), ComponentName(packageName, action), Messenger(handler).binder
        )
    }

    /** Answers the plugin intent that [caller] started for a result; false when it is not ours. */
    fun answer(intent: Intent, caller: Activity?): Boolean {
        if (intent.action != "weldaria.payment.plugin.v1" || intent.`package` != packageName || !installed || caller == null) return false
        val request = intent.extras ?: Bundle()
        requests += request
        shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, Intent().putExtras(reply(request)))
        return true
    }

    /** The result extras for one request, as the plugin app builds them. */
    fun reply(request: Bundle): Bundle {
        val message = JSONObject(request.getString("networkMessage") ?: "{}")
        val header = message.optJSONObject("header") ?: JSONObject()
        val data = message.optJSONObject("data") ?: JSONObject()
        val operation = header.optString("operation")
        val response = JSONObject().put("operation", operation).put("jobID", data.optString("jobID", header.optString("id")))
        if (data.has("amount")) response.put("amount", data.getLong("amount"))
        val out = Bundle()
        when (operation) {
            "verify", "connectToTerminal" -> {
                val user = "user-" + (data.optString("authString").ifEmpty { header.optString("id") })
                out.putString("userToken", user)
                out.putString("terminalToken", "terminal-" + data.optString("terminalID", "1"))
                response.put("userToken", user)
            }
            "logout", "forget" -> out.putBoolean("logout", true)
            "initialize" -> if (permissionsRequired) out.putBoolean("permissionsRequired", true) else out.putBoolean("isInitialized", true)
        }
        val reply = JSONObject()
            .put("header", JSONObject().put("id", header.optString("id")).put("operation", operation).put("type", "request").put("metadata", JSONObject.NULL))
            .put("payload", JSONObject().put("status", "success").put("response", response).put("error", JSONObject.NULL).toString())
        out.putString("result", reply.toString())
        return out
    }
}
