package io.weldaria.proxy.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager

private fun Context.isMobileDataEnabled(): Boolean {
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return try {
        // The getter is reached by reflection rather than a public call; any failure, such as a
        // missing method, counts as disabled.
        val cmClass = Class.forName(cm.javaClass.name)
        // Call the method getMobileDataEnabled() to check the status of mobile data
        val method = cmClass.getDeclaredMethod("getMobileDataEnabled")
        method.isAccessible = true

        // Invoke the method and get the value of mobile data enabled
        method.invoke(cm) as Boolean
    } catch (t: Throwable) {
        false
    }
}

private fun Context.isHotspotEnabled(): Boolean {
    return try {
        val wifiManager = getSystemService(Context.WIFI_SERVICE) as WifiManager
        // getMethod finds only public methods, unlike the getDeclaredMethod lookup used for mobile
        // data.
        val method = wifiManager.javaClass.getMethod("getWifiApState")
        method.isAccessible = true

        // 13 is the "enabled" access point state
        val wifiApState = method.invoke(wifiManager) as Int
        wifiApState == 13
    } catch (t: Throwable) {
        // Exception means it failed to check therefore it is not enabled
        false
    }
}

private fun Context.isWifiEnabled(): Boolean {
    val wifiManager = getSystemService(Context.WIFI_SERVICE) as WifiManager
    return wifiManager.isWifiEnabled
}

fun Context.isBothWifiAndHotspotDisabledWhileMobileDataEnabled(): Boolean {
    // Short-circuits, so the reflective checks run only when Wi-Fi is off.
    return !isWifiEnabled() && !isHotspotEnabled() && isMobileDataEnabled()
}

fun Context.isBothWifiAndMobileDataDisabled(): Boolean {
    return !isWifiEnabled() && !isMobileDataEnabled()
}
