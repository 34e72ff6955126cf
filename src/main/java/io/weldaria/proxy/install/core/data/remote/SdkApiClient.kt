package io.weldaria.proxy.install.core.data.remote

import android.content.Context
import io.weldaria.proxy.utils.json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * The install server's client. The system property "weldaria.serverUrl", when set, replaces the
 * environment's address (the example host and the tests point it at the stand-in server).
 */
class SdkApiClient(
    context: Context,
    applicationPid: String,
    url: String,
    versionName: String
) : ServiceApi by Retrofit.Builder()
    .baseUrl(System.getProperty("weldaria.serverUrl") ?: url)
    .client(
        OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .header("application-pid", applicationPid)
                    .header("version-name", versionName)
                    .header("sdk-version", context.applicationInfo?.targetSdkVersion.toString())
                    .build()
            )
        }.build()
    )
    .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
    .build()
    .create(ServiceApi::class.java)
