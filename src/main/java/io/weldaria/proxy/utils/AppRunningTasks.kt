/*
 * Checks whether this app has a live task by scanning ActivityManager.appTasks for a base activity
 * in its own package.
 */
package io.weldaria.proxy.utils

import android.app.ActivityManager
import android.content.Context

fun Context.isAppRunning(): Boolean {
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Tasks without info or base activity are skipped, so an empty list returns false.
    return (activityManager.appTasks)
        .filter { task -> task.taskInfo != null }
        .filter { task -> task.taskInfo.baseActivity != null }
        .any { task ->
            task.taskInfo.baseActivity?.packageName == packageName
        }
}
