package io.weldaria.proxy.profile

import android.content.Context
import android.content.SharedPreferences
import io.weldaria.proxy.connection.connection_data.ConnectionType
import io.weldaria.proxy.connection.connection_data.SessionData
import io.weldaria.proxy.data.MetaDataObject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Shared preferences for the pair profile
 * and the constructor is private to prevent the creation of a new instance
 * @param context the context of the app
 * A class that manages the storage and retrieval of session data using shared preferences.
 */
class PairingProfile private constructor(context: Context) {

    /**
     * This must stay declared above _profileFlow. Property initializers run in order, and
     * getInitProfile reads this during construction.
     */
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(
            "weldaria-pair-profile",
            Context.MODE_PRIVATE
        )
    companion object {
        private var pairingProfile: PairingProfile? = null
        // The first call fixes the instance, and the context passed on later calls is ignored.
        fun getInstance(context: Context): PairingProfile {
            return pairingProfile
                ?: PairingProfile(context).also {
                    pairingProfile = it
                }
        }
    }


    // Current session data, exposed to observers as a read-only flow
    private val _profileFlow = MutableStateFlow(getInitProfile())
    val profileFlow: StateFlow<SessionData?> = _profileFlow.asStateFlow()

    /**
     * Rebuilds the session stored by saveProfile. Returns null when no session type resolves or
     * userToken is absent. terminalToken and metaData may be null.
     */
    private fun getInitProfile(): SessionData? {
        val userToken = sharedPreferences.getString("userToken", null)
        val terminalToken = sharedPreferences.getString("terminalToken", null)
        // -1 is the default when no sessionType was stored.
        return sharedPreferences.getInt("sessionType", -1)
            .let { ConnectionType.valueOf(it) }
            ?.let { sessionType ->
                val metaDataString = sharedPreferences.getString("metaData", null)

                val metaData = metaDataString?.let {
                    MetaDataObject.valueOf(metaDataString)
                }
                userToken?.let {
                    SessionData(
                        connectionType = sessionType,
                        userToken = it,
                        terminalToken = terminalToken,
                        metaData = metaData
                    )
                }
            }
    }

    // Method to get the current session data
    val profile: SessionData?
        // Reads the in-memory copy, not the preferences file.
        get() = profileFlow.value

    // Method to save session data
    fun saveProfile(sessionData: SessionData): Boolean {
        // commit writes synchronously and reports success. Observers are notified only after the
        // data is on disk, so the flow never runs ahead of storage.
        return sharedPreferences.edit()
            .putString("userToken", sessionData.userToken)
            .putString("terminalToken", sessionData.terminalToken)
            .putInt("sessionType", sessionData.connectionType.id)
            .putString("metaData",MetaDataObject.toJsonString(sessionData.metaData))
            .commit()
            .also { isSaved ->
                if (isSaved) {
                    _profileFlow.value = sessionData // Notify observers
                }
            }
    }

    // Method to delete session data
    fun deleteProfile(): Boolean {
        // On a failed commit the flow keeps the old session.
        return sharedPreferences.edit()
            .remove("userToken")
            .remove("terminalToken")
            .remove("sessionType")
            .remove("metaData")
            .commit()
            .also { isDeleted ->
                if (isDeleted) {
                    _profileFlow.value = null // Notify observers
                }
            }
    }
}
