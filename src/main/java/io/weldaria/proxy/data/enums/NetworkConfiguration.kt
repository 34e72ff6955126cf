/*
 * Three network modes, each with a fixed numeric id from 1 to 3.
 */
package io.weldaria.proxy.data.enums

enum class NetworkConfiguration(val id: Int) {
    DEFAULT(1),
    SIM_PREFERRED(2),
    SIM_ONLY(3)
}
