package io.weldaria.proxy.connection

/**
 * One method per setup outcome; onSetupCompleted is the success path.
 */
interface AppStatusCallback {
    fun unSupportedSdkVersion()
    fun onPluginNotInstalled()
    fun onUpdateRequired()
    fun onInvalidHealthCheck()
    fun onSetupCompleted()
}
