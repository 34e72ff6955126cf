package io.weldaria.proxy.install.core.data.remote

import io.weldaria.proxy.install.core.data.dto.NiceErrors
import io.weldaria.proxy.install.core.data.dto.ServerErrorMessage
import io.weldaria.proxy.utils.json
import java.io.IOException
import kotlinx.serialization.SerializationException
import retrofit2.HttpException

sealed class ApiResponse<out T> {
    data class Success<T>(val items: T) : ApiResponse<T>()
    data class Error(val requestException: RequestException) : ApiResponse<Nothing>()
}

class RequestException(val serverErrorMessage: ServerErrorMessage) : Exception(serverErrorMessage.code_text)

/**
 * Maps a failed call to the error it shows: the server's own error message when its error body
 * carries one, else the matching NiceErrors entry.
 */
fun Throwable.resolveError(): ApiResponse.Error = ApiResponse.Error(
    RequestException(
        when (this) {
            is HttpException -> runCatching {
                json.decodeFromString<ServerErrorMessage>(response()?.errorBody()?.string() ?: "")
            }.getOrElse { NiceErrors.PARSING_ERROR_MSG_FAILED.messageError }
            is IOException -> NiceErrors.NETWORK_ERROR.messageError
            is SerializationException, is IllegalArgumentException -> NiceErrors.PARSING_RESPONSE_FAILED.messageError
            else -> NiceErrors.UNEXPECTED_ERROR.messageError
        }
    )
)
