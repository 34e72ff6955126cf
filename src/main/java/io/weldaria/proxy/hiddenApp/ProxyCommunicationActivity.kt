package io.weldaria.proxy.hiddenApp

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import io.weldaria.proxy.R
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

class ProxyCommunicationActivity : AppCompatActivity() {

  companion object {

    var ongoingRequest = AtomicBoolean(false)

    private var callbackAction: (suspend (Bundle) -> Unit)? = null

    /**
     * Calls made while a request is in flight return at once, without starting the activity or
     * storing their callback.
     */
    fun send(context: Context, bundle: Bundle, callback: suspend (Bundle) -> Unit) {
      if (ongoingRequest.get()) return
      ongoingRequest.set(true)
      bundle.putString("versionName", "0.0.3")
      bundle.putInt("versionCode", 3)

      val intent = Intent(context, ProxyCommunicationActivity::class.java)
      intent.putExtras(bundle)
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      context.startActivity(intent)
      callbackAction = callback
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // The orientation is not locked on API 26
    requestedOrientation =
      (if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
        ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
      else
        ActivityInfo.SCREEN_ORIENTATION_LOCKED)

    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_communication)

    val resultLauncher =
      registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Cleared on every result, so a cancelled plugin screen also lets the next send through.
        // The callback runs only on RESULT_OK, with an empty Bundle when no extras came back, and
        // is taken so that finishing does not run it again.
        ongoingRequest.set(false)
        if (it.resultCode == RESULT_OK) {
          val callback = callbackAction.also { callbackAction = null }
          lifecycleScope.launch {
            callback?.invoke(it.data?.extras ?: Bundle())
          }
        }

        finish()
      }

    val data = intent.extras ?: Bundle()
    val initIntent =
      Intent("weldaria.payment.plugin.v1").apply {
        // Limits resolution to the named plugin package. All caller extras, including the version
        // fields added in send, are forwarded.
        setPackage(data.getString("paymentPlugin"))
        addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        putExtras(data)
      }
    // A recreated activity waits for the result of the plugin screen it already opened. With no
    // plugin screen to open, the activity finishes without a result.
    if (savedInstanceState == null) {
      try {
        resultLauncher.launch(initIntent)
      } catch (e: ActivityNotFoundException) {
        finish()
      }
    }
  }

  override fun onPause() {
    // A finish without a plugin result hands the callback an empty Bundle.
    if (isFinishing) {
      lifecycleScope.launch {
        callbackAction?.invoke(Bundle())
      }
    }
    super.onPause()
  }

  override fun onDestroy() {
    if (!isChangingConfigurations) ongoingRequest.set(false)
    super.onDestroy()
  }
}
