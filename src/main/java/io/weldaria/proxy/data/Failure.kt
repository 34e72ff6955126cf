/*
 * A sealed set of two singleton failures, so a when over Failure can be exhaustive.
 */
package io.weldaria.proxy.data

sealed class Failure {
    object InvalidArgs : Failure()
    object General : Failure()
}
