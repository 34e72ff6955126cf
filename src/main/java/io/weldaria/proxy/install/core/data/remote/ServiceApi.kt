/*
 * Declares a Retrofit endpoint that fetches the install URL with a suspending GET request.
 */
package io.weldaria.proxy.install.core.data.remote

import io.weldaria.proxy.install.core.data.dto.ResponseInstallUrlDto
import retrofit2.http.GET

interface ServiceApi {
    @GET("install/url")
    suspend fun getInstallUrl(): ResponseInstallUrlDto
}
