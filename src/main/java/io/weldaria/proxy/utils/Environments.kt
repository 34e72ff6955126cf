/*
 * Names four environments: staging, sandbox, testing and production.
 */
package io.weldaria.proxy.utils

enum class Environments {
    STAGING, SANDBOX, TESTING, PRODUCTION
}
