/*
 * Builds a MetaDataObject that describes this device from Build fields, the secure Android ID and
 * the current battery state. getDeviceMetaData calls the other three helpers. Each battery helper
 * reads the sticky battery broadcast on its own, so level and status come from two separate reads.
 */
package io.weldaria.proxy.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import io.weldaria.proxy.data.MetaDataObject

/**
 * platform adds a prefix to the release, so release 13 gives "Android 13"; device_user takes
 * Build.HOST.
 */
fun Context.getDeviceMetaData(): MetaDataObject = MetaDataObject(
    platform = "Android ${Build.VERSION.RELEASE}",
    device_id = deviceId(),
    device_user = Build.HOST,
    os_version = Build.VERSION.RELEASE,
    battery_level = getBatteryLevel().toString(),
    battery_status = getBatteryStatus()
)

@SuppressLint("HardwareIds")
fun Context.deviceId(): String = Settings.Secure.getString(
    contentResolver,
    Settings.Secure.ANDROID_ID
)

fun Context.getBatteryLevel(): Int {
    val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    // With a null receiver, registerReceiver registers nothing and returns the last sticky
    // ACTION_BATTERY_CHANGED intent, or null.
    val batteryStatus = registerReceiver(null, intentFilter)

    val level = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
    val scale = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1

    // Converting scale to float avoids integer division: level 45 and scale 100 give 0.45, then 45
    // after scaling.
    val batteryPct = level / scale.toFloat()

    return (batteryPct * 100).toInt()
}

fun Context.getBatteryStatus(): String {
    val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    val batteryStatus = registerReceiver(null, intentFilter)

    val status = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1

    // Any code not listed, including -1 when no intent came back, maps to "Unknown".
    return when (status) {
        BatteryManager.BATTERY_STATUS_CHARGING -> "Charging"
        BatteryManager.BATTERY_STATUS_DISCHARGING -> "Discharging"
        BatteryManager.BATTERY_STATUS_FULL -> "Full"
        BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "Not Charging"
        BatteryManager.BATTERY_STATUS_UNKNOWN -> "Unknown"
        else -> "Unknown"
    }
}
