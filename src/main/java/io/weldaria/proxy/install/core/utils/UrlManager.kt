/*
 * Decides whether to return a cached install descriptor or fetch a fresh one from the server, and
 * caches it in SharedPreferences. getInstallUrl is the entry point: if nothing has been saved or
 * the save is over an hour old, it calls the service; otherwise it rebuilds the DTO from the
 * stored keys. Both paths publish their outcome to response, so observers see the result of
 * whichever path ran. The save-time key is what makes the cache fresh, and it is written only when
 * a fetched URL passes isValidUrl.
 */
package io.weldaria.proxy.install.core.utils

import android.content.SharedPreferences
import androidx.core.content.edit
import io.weldaria.proxy.install.core.data.dto.ResponseInstallUrlDto
import io.weldaria.proxy.install.core.data.remote.ApiResponse
import io.weldaria.proxy.install.core.data.remote.resolveError
import io.weldaria.proxy.install.core.data.remote.ServiceApi
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class UrlManager(
    private val sharedPreferences: SharedPreferences,
    private val serviceApi: ServiceApi
) {

    /**
     * Starts as null, so observers can tell that no lookup has finished yet from a real Success or
     * Error.
     */
    private val _response = MutableStateFlow<ApiResponse<ResponseInstallUrlDto>?>(null)
    val response: StateFlow<ApiResponse<ResponseInstallUrlDto>?> = _response.asStateFlow()

    companion object {
        // Preference keys. INSTALL_URL_SAVE_TIME controls freshness, and the others hold the
        // cached DTO fields.
        private const val INSTALL_URL = "install_url"
        private const val INSTALL_FILE_NAME = "install_file_name"
        private const val INSTALL_TARGET_SDK = "install_target_sdk"
        private const val INSTALL_IS_FORCE_UPDATE = "install_is_force_update"
        private const val INSTALL_VERSION = "install_version"
        private const val INSTALL_URL_SAVE_TIME = "install_url_save_time"
    }

    suspend fun getInstallUrl(): ResponseInstallUrlDto? {
        if (shouldFetchUrlFromServer()) {
            val urlDto = fetchUrlFromServer()
            // A fetched DTO whose URL is not http or https is still returned but not cached, so
            // the save time stays old and the next call fetches again.
            if (urlDto != null && isValidUrl(urlDto.url)) saveUrlToPrefs(urlDto)
           return urlDto
        } else {
            val urlDto = getUrlDtoFromPrefs()
            // The cached path wraps the stored values in Success, so response matches what the
            // caller got back.
            _response.value = ApiResponse.Success(urlDto)
            return urlDto

        }
    }

    private fun saveUrlToPrefs(urlDto: ResponseInstallUrlDto?) {
        sharedPreferences.edit {
            putString(INSTALL_URL, urlDto?.url)
            putString(INSTALL_FILE_NAME, urlDto?.file_name)
            putString(INSTALL_TARGET_SDK, urlDto?.target_sdk)
            if (urlDto != null) {
                putBoolean(INSTALL_IS_FORCE_UPDATE, urlDto.is_force_update)
            }
            if (urlDto != null) {
                putLong(INSTALL_VERSION, urlDto.version)
            }
            // This is written in the same edit as the fields, so the freshness stamp always
            // belongs to the values saved with it.
            putLong(INSTALL_URL_SAVE_TIME, System.currentTimeMillis())
        }
    }

    private fun getUrlDtoFromPrefs(): ResponseInstallUrlDto {
        // Keys that are missing come back as empty strings, false and 0. This path runs only after
        // a save has set a non-zero save time.
        val url = sharedPreferences.getString(INSTALL_URL, null) ?: ""
        val fileName = sharedPreferences.getString(INSTALL_FILE_NAME, null) ?: ""
        val targetSDK = sharedPreferences.getString(INSTALL_TARGET_SDK, null) ?: ""
        val isForceUpdate = sharedPreferences.getBoolean(INSTALL_IS_FORCE_UPDATE, false)
        val version = sharedPreferences.getLong(INSTALL_VERSION, 0L)

        return ResponseInstallUrlDto(fileName, isForceUpdate, targetSDK, url, version)
    }

    private fun shouldFetchUrlFromServer(): Boolean {
        val savedTime = sharedPreferences.getLong(INSTALL_URL_SAVE_TIME, 0L)
        if (savedTime == 0L) return true // no URL saved yet

        val currentTime = System.currentTimeMillis()
        // The check is strictly greater than the limit. A save 3,600,000 ms old still uses the
        // cache, but one 3,600,001 ms old triggers a fetch.
        return currentTime - savedTime > TimeUnit.HOURS.toMillis(1) // 1 hour expired
    }


    private suspend fun fetchUrlFromServer(): ResponseInstallUrlDto? {
        // Any exception from the service call is turned into an error response by resolveError,
        // and the function then returns null.
        val response = runCatching {
            ApiResponse.Success(serviceApi.getInstallUrl())
        }.getOrElse { it.resolveError() }

        _response.value = response
        return when (response) {
            is ApiResponse.Error -> null
            is ApiResponse.Success -> response.items
        }
    }
}
