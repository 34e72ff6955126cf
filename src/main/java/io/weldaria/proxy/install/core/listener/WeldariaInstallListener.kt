/*
 * Supplies an optional service API and accepts a boolean value update.
 */
package io.weldaria.proxy.install.core.listener

import io.weldaria.proxy.install.core.data.remote.ServiceApi

interface WeldariaInstallListener {
    fun getServiceApi(): ServiceApi?
    fun updateValue(value: Boolean)
}
