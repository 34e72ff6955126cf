/*
 * Holds one UrlManager for the install screen and exposes its install-URL response flow.
 * initializeUrlManager must run before getResponse and getUrl do any real work.
 */
package io.weldaria.proxy.install.viewModel

import android.content.SharedPreferences

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.weldaria.proxy.install.core.data.dto.ResponseInstallUrlDto
import io.weldaria.proxy.install.core.data.remote.ApiResponse
import io.weldaria.proxy.install.core.data.remote.ServiceApi
import io.weldaria.proxy.install.core.utils.UrlManager

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class WeldariaInstallViewModel : ViewModel() {
    private var urlManager: UrlManager? = null
    fun getResponse(): StateFlow<ApiResponse<ResponseInstallUrlDto>?> {
        // Before initialization this returns a new null flow with no link to any manager, so a
        // collector taken from it never sees later results.
        return if (urlManager != null)
            urlManager!!.response
        else
            MutableStateFlow(null)
    }

    fun initializeUrlManager(
        sharedPreferences: SharedPreferences,
        serviceApi: ServiceApi
    ) {
        // Later calls keep the first manager and ignore the new arguments.
        if (urlManager == null) {
            urlManager = UrlManager(
                sharedPreferences,
                serviceApi
            )
        }
    }

    fun getUrl(): Job {
        return viewModelScope.launch {
            // Without a manager, the launched job finishes without fetching anything.
            if (urlManager != null)
                urlManager!!.getInstallUrl()
        }
    }
}
